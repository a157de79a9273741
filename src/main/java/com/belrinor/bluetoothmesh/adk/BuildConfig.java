package com.belrinor.bluetoothmesh.adk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  @Deprecated
  public static final String APPLICATION_ID = "com.belrinor.bluetoothmesh.adk";
  public static final String LIBRARY_PACKAGE_NAME = "com.belrinor.bluetoothmesh.adk";
  public static final String ADK_VERSION = "2.3.0.0";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final Integer BUILD_NUMBER = Integer.parseInt("27");
  public static final int VERSION_CODE = 20900027;
  public static final String VERSION_NAME = "2.9.0";
}
