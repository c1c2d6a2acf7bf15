package com.telderio.a1application;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.telderio.a1application";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tencent";
  public static final int VERSION_CODE = 10600;
  public static final String VERSION_NAME = "1.6.0";
  public static final boolean PUSH_MODE_DEBUG = false;
  public static final int LOG_LEVEL = 4;
}
