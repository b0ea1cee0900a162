/*
 * Holds fixed build settings for the release build of the partner flavor: debug off, the package
 * name, and the version code and name.
 */
package com.ralvodor.teacher;

/**
 * 构建配置常量
 */
public final class AppConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.sampleco.teacher.partner";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "partner";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "1.2.0";
}
