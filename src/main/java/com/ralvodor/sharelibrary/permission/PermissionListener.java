/*
 * Result callback for a single permission request: granted or denied.
 */
package com.ralvodor.sharelibrary.permission;

public interface PermissionListener {

    /**
     * 获得权限
     */
    void onPermissionGranted();

    /**
     * 没有获得权限
     */
    void onPermissionDenied();
}
