/*
 * Groups the custom permission strings used for push messaging, each containing the app's package
 * name.
 */
package com.ralvodor.teacher;

public final class PermissionNames {

	/**
	 * 推送权限
	 */
	public static final class PushPermissions {
		public static final String mipushReceivePermission =
				"com.sampleco.teacher.partner" + ".permission.MIPUSH_RECEIVE";
		public static final String getuiServicePermission =
				"getui.permission.GetuiService.com.sampleco.teacher.partner";
	}
}
