/*
 * Fixed build constants for the timeline module: a release build with DEBUG off, package
 * com.ralvodor.timeline, version code 3 and version name 1.2.0.
 */
package com.ralvodor.timeline;

public final class TimelineBuildConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.ralvodor.timeline";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "1.2.0";
}
