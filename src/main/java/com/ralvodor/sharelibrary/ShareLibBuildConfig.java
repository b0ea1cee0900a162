/*
 * Compile-time constants for this library build: debug flag, package name, build type, flavor, and
 * version code and name.
 */
package com.ralvodor.sharelibrary;

public final class ShareLibBuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.ralvodor.sharelibrary";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 3;
    public static final String VERSION_NAME = "1.2.0";
}
