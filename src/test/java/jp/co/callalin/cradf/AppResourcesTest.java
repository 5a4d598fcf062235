/*
 * Checks, under Robolectric, that the generated R and Manifest constants agree with the resources
 * and manifest the app actually loads. Each test compares what the shared Application and its
 * Resources return against values written in the code. Reflection over R's nested classes drives
 * the id and layout checks, so adding or removing a resource changes their expected results.
 * Styleable attributes are fed in through built AttributeSets, and the manifest checks go through
 * PackageManager.
 */
package jp.co.callalin.cradf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's resources and manifest, loaded by Robolectric, as read through R and Manifest. */
@RunWith(RobolectricTestRunner.class)
public class AppResourcesTest {
    /**
     * JUnit 4 builds a new test object for each test method, so these fields are read afresh for
     * every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final Resources res = app.getResources();

    @Test
    public void everyIdResolvesToItsOwnTypeAndName() throws Exception {
        int count = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            // R.styleable holds int arrays and attribute indexes rather than resource ids, so
            // getResourceName does not apply to its fields.
            if (type == R.styleable.class) continue;
            for (Field field : type.getDeclaredFields()) {
                // Each field must map back to package:type/name. For example, R.string.app_name
                // must resolve to "<package>:string/app_name", which shows that no id is shifted
                // onto another entry.
                assertEquals(app.getPackageName() + ":" + type.getSimpleName() + "/" + field.getName(),
                        res.getResourceName(field.getInt(null)));
                count++;
            }
        }
        // The total over every non-styleable nested class, so it must be updated whenever a
        // resource is added or removed.
        assertEquals(155, count);
    }

    @Test
    public void valuesResolve() {
        // Format arguments are substituted in order, so these also pin down the placeholder order
        // in the string values.
        assertEquals("Logged in as Ann", res.getString(R.string.com_facebook_loginview_logged_in_as, "Ann"));
        assertEquals("Cafe, 12 were here",
                res.getString(R.string.com_facebook_placepicker_subtitle_format, "Cafe", 12));
        int small = res.getDimensionPixelSize(R.dimen.com_facebook_profilepictureview_preset_size_small);
        int normal = res.getDimensionPixelSize(R.dimen.com_facebook_profilepictureview_preset_size_normal);
        int large = res.getDimensionPixelSize(R.dimen.com_facebook_profilepictureview_preset_size_large);
        // Only the ordering of the three presets is asserted, not their pixel values, so it holds
        // at any screen density.
        assertTrue(small > 0 && small < normal && normal < large);
        // The two-argument getColor and getDrawable read the value with no theme applied.
        assertEquals(0xFF3355AA, res.getColor(R.color.com_facebook_blue, null));
        ColorDrawable separator =
                (ColorDrawable) res.getDrawable(R.drawable.com_facebook_picker_default_separator_color, null);
        assertEquals(0xFFDDDDDD, separator.getColor());

        // The order of attributes in this array fixes the indexes read below: 0 is textSize and 1
        // is background.
        TypedArray style = app.obtainStyledAttributes(R.style.com_facebook_loginview_silver_style,
                new int[] {android.R.attr.textSize, android.R.attr.background});
        assertEquals(res.getDimensionPixelSize(R.dimen.com_facebook_loginview_text_size),
                style.getDimensionPixelSize(0, -1));
        assertEquals(R.drawable.com_facebook_loginbutton_silver, style.getResourceId(1, 0));
        // A recycled TypedArray must not be read again.
        style.recycle();
    }

    @Test
    public void layoutsInflateWithTheViewsOfEveryId() throws Exception {
        Set<String> found = new TreeSet<>();
        // Every layout is inflated in turn, and an id counts as found if it appears in any of
        // them.
        for (Field layout : R.layout.class.getFields()) {
            ViewGroup parent = inflate(layout.getInt(null));
            for (Field id : R.id.class.getFields()) {
                if (parent.findViewById(id.getInt(null)) != null) found.add(id.getName());
            }
        }
        // A ViewStub's target layout is not inflated with its parent, so the title bar view exists
        // only after the stub is inflated by hand.
        ViewGroup parent = inflate(R.layout.com_facebook_picker_title_bar_stub);
        View titleBar = ((ViewStub) parent.findViewById(R.id.com_facebook_picker_title_bar_stub)).inflate();
        found.add(res.getResourceEntryName(titleBar.getId()));
        Set<String> ids = new TreeSet<>();
        for (Field id : R.id.class.getFields()) ids.add(id.getName());
        // These are generated as R.id fields but name no view, so no layout could ever contain
        // them.
        ids.removeAll(Arrays.asList("small", "normal", "large")); // the preset_size enum's values
        // Set equality needs an exact match. An id that no layout uses, or a view id outside R.id,
        // fails the test.
        assertEquals(ids, found);
    }

    /**
     * Inflating into an attached FrameLayout lets a root tagged merge inflate, and it lets root
     * layout params resolve. The parent is returned so that findViewById searches the whole
     * inflated tree.
     */
    private ViewGroup inflate(int layout) {
        FrameLayout parent = new FrameLayout(app);
        LayoutInflater.from(app).inflate(layout, parent, true);
        return parent;
    }

    @Test
    public void styleablesReadTheirAttributes() {
        int[] picker = R.styleable.com_facebook_picker_fragment;
        int[] place = R.styleable.com_facebook_place_picker_fragment;
        int[] login = R.styleable.com_facebook_login_view;
        int[] picture = R.styleable.com_facebook_profile_picture_view;
        // Each row holds the styleable array, the index into it, the raw XML string, and the value
        // expected back from the TypedArray.
        Object[][] cases = { // styleable, index, value, what it reads as
            {picker, R.styleable.com_facebook_picker_fragment_show_pictures, "true", true},
            {picker, R.styleable.com_facebook_picker_fragment_extra_fields, "name,picture", "name,picture"},
            {picker, R.styleable.com_facebook_picker_fragment_show_title_bar, "false", false},
            {picker, R.styleable.com_facebook_picker_fragment_title_text, "Pick", "Pick"},
            {picker, R.styleable.com_facebook_picker_fragment_done_button_text, "Go", "Go"},
            {picker, R.styleable.com_facebook_picker_fragment_title_bar_background,
                "@drawable/com_facebook_top_background", R.drawable.com_facebook_top_background},
            {picker, R.styleable.com_facebook_picker_fragment_done_button_background,
                "@drawable/com_facebook_top_button", R.drawable.com_facebook_top_button},
            {R.styleable.com_facebook_friend_picker_fragment,
                R.styleable.com_facebook_friend_picker_fragment_multi_select, "true", true},
            {place, R.styleable.com_facebook_place_picker_fragment_radius_in_meters, "1000", 1000},
            {place, R.styleable.com_facebook_place_picker_fragment_results_limit, "20", 20},
            {place, R.styleable.com_facebook_place_picker_fragment_search_text, "coffee", "coffee"},
            {place, R.styleable.com_facebook_place_picker_fragment_show_search_box, "false", false},
            {login, R.styleable.com_facebook_login_view_confirm_logout, "false", false},
            {login, R.styleable.com_facebook_login_view_fetch_user_info, "true", true},
            {login, R.styleable.com_facebook_login_view_login_text, "In", "In"},
            {login, R.styleable.com_facebook_login_view_logout_text, "Out", "Out"},
            {picture, R.styleable.com_facebook_profile_picture_view_preset_size, "small", 1},
            {picture, R.styleable.com_facebook_profile_picture_view_preset_size, "normal", 2},
            {picture, R.styleable.com_facebook_profile_picture_view_preset_size, "large", 3},
            {picture, R.styleable.com_facebook_profile_picture_view_is_cropped, "true", true},
        };
        for (Object[] c : cases) {
            int[] styleable = (int[]) c[0];
            int index = (Integer) c[1];
            // styleable[index] is the attribute's resource id. The value is passed as if it were
            // written in a layout XML.
            AttributeSet set = Robolectric.buildAttributeSet().addAttribute(styleable[index], (String) c[2]).build();
            TypedArray a = app.obtainStyledAttributes(set, styleable);
            // A boolean is read with the opposite of the expected value as its default, so an
            // attribute that fails to resolve cannot pass by accident. A reference yields a
            // nonzero resource id. Otherwise the raw data is compared, so "1000" reads as 1000 and
            // the enum name "small" reads as 1.
            Object read = c[3] instanceof Boolean ? (Object) a.getBoolean(index, !(Boolean) c[3])
                    : c[3] instanceof String ? a.getString(index)
                    : (Object) (a.getResourceId(index, 0) != 0 ? a.getResourceId(index, 0) : a.peekValue(index).data);
            // The attribute's entry name is the failure message, so a failing row can be
            // identified.
            assertEquals(res.getResourceEntryName(styleable[index]), c[3], read);
            a.recycle();
        }
    }

    @Test
    public void applicationHasItsLabelAndIcon() {
        ApplicationInfo info = app.getApplicationInfo();
        // labelRes and icon come from the manifest's application element and must equal the R
        // constants.
        assertEquals(R.string.app_name, info.labelRes);
        assertEquals(R.drawable.app_icon, info.icon);
        assertEquals(res.getString(R.string.app_name), info.loadLabel(app.getPackageManager()).toString());
    }

    @Test
    public void c2dMessagePermissionIsDeclaredAndRequested() throws Exception {
        PackageManager pm = app.getPackageManager();
        // getPermissionInfo throws NameNotFoundException when the permission is not declared,
        // which fails the test. getProtection keeps only the base protection level.
        PermissionInfo permission = pm.getPermissionInfo(Manifest.permission.C2D_MESSAGE, 0);
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE, permission.getProtection());
        PackageInfo info = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        // Declaring a permission does not request it, so the manifest must also list it among the
        // requested permissions.
        assertTrue(Arrays.asList(info.requestedPermissions).contains(Manifest.permission.C2D_MESSAGE));
    }
}
