package com.swmansion.audioapi;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.swmansion.audioapi";
  public static final String BUILD_TYPE = "release";
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = true;
  public static final boolean RN_AUDIO_API_FFMPEG_DISABLED = false;
  public static final boolean RN_AUDIO_API_STATIC_EXTERNAL_LIBS_DISABLED = false;
  public static final boolean RN_AUDIO_API_ENABLE_WORKLETS = false;
}
