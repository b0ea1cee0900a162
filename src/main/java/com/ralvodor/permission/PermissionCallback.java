package com.ralvodor.permission;

/**
 * Result of a PermissionManager request: onGranted once every asked permission is granted, or
 * onDenied with the first permission refused.
 */
public interface PermissionCallback {

    void onGranted();

    void onDenied(String permission);
}
