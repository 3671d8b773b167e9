package com.evdazo.app;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.evdazo.app";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2305200;
  public static final String VERSION_NAME = "2.30.52";
}
