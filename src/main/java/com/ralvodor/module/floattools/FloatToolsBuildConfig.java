/*
 * Fixed build constants for this module: a release build with debugging off, its application id,
 * version code 3 and version name 1.2.0.
 */
package com.ralvodor.module.floattools;

public final class FloatToolsBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ralvodor.module.floattools";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "1.2.0";
}
