package expo.modules.practicetimer;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int ic_practice_timer = 0x7f0700bd;
    public static int widget_bg_ink = 0x7f07011f;
    public static int widget_bg_paper = 0x7f070120;
    public static int widget_btn_coral = 0x7f070121;
    public static int widget_btn_paper = 0x7f070122;
    public static int widget_clef_alto_ink = 0x7f070123;
    public static int widget_clef_alto_paper = 0x7f070124;
    public static int widget_clef_bass_ink = 0x7f070125;
    public static int widget_clef_bass_paper = 0x7f070126;
    public static int widget_clef_treble_ink = 0x7f070127;
    public static int widget_clef_treble_paper = 0x7f070128;
    public static int widget_preview_streak = 0x7f070129;
    public static int widget_preview_streak_wide = 0x7f07012a;
    public static int widget_staff_ink = 0x7f07012b;
    public static int widget_staff_paper = 0x7f07012c;
  }

  public static final class id {
    private id() {}

    public static int widget_button = 0x7f08024e;
    public static int widget_clef = 0x7f08024f;
    public static int widget_count = 0x7f080250;
    public static int widget_label = 0x7f080251;
    public static int widget_root = 0x7f080252;
    public static int widget_staff = 0x7f080253;
    public static int widget_timer = 0x7f080254;
  }

  public static final class layout {
    private layout() {}

    public static int widget_streak = 0x7f0b0082;
    public static int widget_streak_wide = 0x7f0b0083;
  }

  public static final class string {
    private string() {}

    public static int widget_streak_description = 0x7f10010f;
    public static int widget_streak_label = 0x7f100110;
    public static int widget_streak_wide_label = 0x7f100111;
  }

  public static final class xml {
    private xml() {}

    public static int widget_streak_info = 0x7f130008;
    public static int widget_streak_wide_info = 0x7f130009;
  }
}
