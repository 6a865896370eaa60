package com.synetec.plugindji;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.synetec.plugindji";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 3053;
  public static final String VERSION_NAME = "1.9.9";
  public static final String DJI_SDK_VERSION = "4.13.1";
}
