package com.torsavik.cosmetology;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.mia.cn";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "3.6";
  public static final int VERSION_CODE = 30;
}
