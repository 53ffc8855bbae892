package com.aldenex.mypractice;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int colorPrimary = 0x7f050035;
    public static int iconBackgroundAlto = 0x7f050072;
    public static int iconBackgroundBass = 0x7f050073;
    public static int iconBackground = 0x7f050071;
    public static int splashscreen_background = 0x7f0503be;
  }

  public static final class drawable {
    private drawable() {}

    public static int assets_icons_altoforeground = 0x7f070077;
    public static int assets_icons_altofull = 0x7f070078;
    public static int assets_icons_bassforeground = 0x7f070079;
    public static int assets_icons_bassfull = 0x7f07007a;
    public static int assets_icons_trebleforeground = 0x7f07007b;
    public static int assets_icons_treblefull = 0x7f07007c;
    public static int ic_launcher_background = 0x7f0700b0;
    public static int node_modules_reactnativeaudioapi_src_audio_controls_icons_pause = 0x7f0700ff;
    public static int node_modules_reactnativeaudioapi_src_audio_controls_icons_play = 0x7f070100;
    public static int node_modules_reactnativeaudioapi_src_audio_controls_icons_speaker = 0x7f070101;
    public static int node_modules_reactnativeaudioapi_src_audio_controls_icons_speakerx = 0x7f070102;
    public static int rn_edit_text_material = 0x7f070117;
    public static int splashscreen_logo = 0x7f07011a;
  }

  public static final class integer {
    private integer() {}

    public static int react_native_dev_server_port = 0x7f090047;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0d0000;
    public static int ic_launcher_alto = 0x7f0d0001;
    public static int ic_launcher_bass = 0x7f0d0002;
    public static int ic_launcher_foreground = 0x7f0d0003;
    public static int ic_launcher_foreground_alto = 0x7f0d0004;
    public static int ic_launcher_foreground_bass = 0x7f0d0005;
    public static int ic_launcher_monochrome = 0x7f0d0006;
    public static int ic_launcher_round = 0x7f0d0007;
  }

  public static final class raw {
    private raw() {}

    public static int keep = 0x7f0f0001;
    public static int node_modules_expogooglefonts_fraunces_100thin_fraunces_100thin = 0x7f0f0002;
    public static int node_modules_expogooglefonts_fraunces_100thin_italic_fraunces_100thin_italic = 0x7f0f0003;
    public static int node_modules_expogooglefonts_fraunces_200extralight_fraunces_200extralight = 0x7f0f0004;
    public static int node_modules_expogooglefonts_fraunces_200extralight_italic_fraunces_200extralight_italic = 0x7f0f0005;
    public static int node_modules_expogooglefonts_fraunces_300light_fraunces_300light = 0x7f0f0006;
    public static int node_modules_expogooglefonts_fraunces_300light_italic_fraunces_300light_italic = 0x7f0f0007;
    public static int node_modules_expogooglefonts_fraunces_400regular_fraunces_400regular = 0x7f0f0008;
    public static int node_modules_expogooglefonts_fraunces_400regular_italic_fraunces_400regular_italic = 0x7f0f0009;
    public static int node_modules_expogooglefonts_fraunces_500medium_fraunces_500medium = 0x7f0f000a;
    public static int node_modules_expogooglefonts_fraunces_500medium_italic_fraunces_500medium_italic = 0x7f0f000b;
    public static int node_modules_expogooglefonts_fraunces_600semibold_fraunces_600semibold = 0x7f0f000c;
    public static int node_modules_expogooglefonts_fraunces_600semibold_italic_fraunces_600semibold_italic = 0x7f0f000d;
    public static int node_modules_expogooglefonts_fraunces_700bold_fraunces_700bold = 0x7f0f000e;
    public static int node_modules_expogooglefonts_fraunces_700bold_italic_fraunces_700bold_italic = 0x7f0f000f;
    public static int node_modules_expogooglefonts_fraunces_800extrabold_fraunces_800extrabold = 0x7f0f0010;
    public static int node_modules_expogooglefonts_fraunces_800extrabold_italic_fraunces_800extrabold_italic = 0x7f0f0011;
    public static int node_modules_expogooglefonts_fraunces_900black_fraunces_900black = 0x7f0f0012;
    public static int node_modules_expogooglefonts_fraunces_900black_italic_fraunces_900black_italic = 0x7f0f0013;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f10001f;
    public static int default_web_client_id = 0x7f10006b;
    public static int expo_runtime_version = 0x7f10006e;
    public static int expo_splash_screen_resize_mode = 0x7f10006f;
    public static int gcm_defaultSenderId = 0x7f100076;
    public static int google_api_key = 0x7f100077;
    public static int google_app_id = 0x7f100078;
    public static int google_crash_reporting_api_key = 0x7f100079;
    public static int google_storage_bucket = 0x7f10007a;
    public static int project_id = 0x7f1000f7;
    public static int react_native_dev_server_ip = 0x7f1000f9;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 0x7f11000d;
    public static int Theme_App_SplashScreen = 0x7f110266;
  }
}
