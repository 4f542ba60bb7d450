package com.jiangdg.libuvccamera;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.jiangdg.libuvccamera";
  public static final String BUILD_TYPE = "release";
  public static final boolean FORCED_AUDIO = false;
  public static final boolean USE_OLD_MOVIE = true;
  public static final boolean UNUSE_MP4 = false;
  public static final boolean UNUSE_OBOE = true;
  public static final boolean XACTI_ONLY = true;
}
