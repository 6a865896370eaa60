package com.mikepenz.aboutlibraries.build;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.mikepenz.aboutlibraries.core";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 80000;
  public static final String VERSION_NAME = "8.0.0-b06";
}
