package com.melrerix.snake;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tencent.tmgp.melrerix.snake";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tmgp";
  public static final int VERSION_CODE = 897000;
  public static final String VERSION_NAME = "8.9.7";
}
