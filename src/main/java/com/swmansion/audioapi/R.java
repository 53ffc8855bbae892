package com.swmansion.audioapi;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int logo = 0x7f0700c1;
    public static int next = 0x7f0700fe;
    public static int pause = 0x7f070110;
    public static int play = 0x7f070113;
    public static int previous = 0x7f070114;
    public static int skip_backward_15 = 0x7f070118;
    public static int skip_forward_15 = 0x7f070119;
    public static int stop = 0x7f07011b;
  }
}
