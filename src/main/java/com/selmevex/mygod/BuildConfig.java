package com.selmevex.mygod;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.selmevex.mygod";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mu_ma_yi";
  public static final int VERSION_CODE = 123;
  public static final String VERSION_NAME = "0.1.23";
}
