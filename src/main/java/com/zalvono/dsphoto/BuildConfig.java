package com.zalvono.dsphoto;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalvono.dsphoto";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "china";
  public static final int VERSION_CODE = 508;
  public static final String VERSION_NAME = "3.12.6";
  public static final boolean IS_GLOBAL = false;
}
