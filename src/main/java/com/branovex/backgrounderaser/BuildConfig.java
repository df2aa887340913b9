package com.branovex.backgrounderaser;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.backgrounderaser.photoeditor.removebackground";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "appRelease";
  public static final int VERSION_CODE = 12;
  public static final String VERSION_NAME = "1.1.1";
  public static final String adunitBanner = "ca-app-pub-0000000000000000/0000000000";
  public static final String adunitIntertialAdSplash = "ca-app-pub-0000000000000000/0000000000";
  public static final String ads_inline_banner = "ca-app-pub-0000000000000000/0000000000";
  public static final String ads_native_home = "ca-app-pub-0000000000000000/0000000000";
  public static final String ads_native_result = "ca-app-pub-0000000000000000/0000000000";
  public static final String ads_resume = "ca-app-pub-0000000000000000/0000000000";
  public static final String inter_background_done = "ca-app-pub-0000000000000000/0000000000";
  public static final String inter_blend_done = "ca-app-pub-0000000000000000/0000000000";
  public static final String inter_discard = "ca-app-pub-0000000000000000/0000000000";
  public static final String inter_from_camera_gallery = "ca-app-pub-0000000000000000/0000000000";
  public static final String inter_from_home_blending = "ca-app-pub-0000000000000000/0000000000";
  public static final String inter_home = "ca-app-pub-0000000000000000/0000000000";
  public static final String inter_insert = "ca-app-pub-0000000000000000/0000000000";
  public static final String inter_splash_otherapp = "ca-app-pub-0000000000000000/0000000000";
  public static final String native_discard = "ca-app-pub-0000000000000000/0000000000";
  public static final String rewards_background = "ca-app-pub-0000000000000000/0000000000";
  public static final String rewards_font = "ca-app-pub-0000000000000000/0000000000";
  public static final String rewards_sticker = "ca-app-pub-0000000000000000/0000000000";
}
