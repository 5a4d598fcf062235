/*
 * Exposes the app's custom permission name as a compile-time string constant.
 */
package jp.co.callalin.cradf;

/**
 * 安卓自动生成文件
 * 
 */
public final class Manifest
{
	public static final class permission
	{
		/**
		 * The permission name is prefixed with the app's own package name.
		 */
		public static final String C2D_MESSAGE = "jp.co.callalin.cradf.permission.C2D_MESSAGE";
	}
}
