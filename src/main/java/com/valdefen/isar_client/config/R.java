package com.valdefen.isar_client.config;

public final class R {

  private R() {}

  public static final class mipmap {
    public static int app_icon = 2131296256;
    public static int app_icon_round = 2131296257;

    private mipmap() { }
  }
  public static final class string {
    public static int app_name = 2131361797;

    private string() { }
  }
}
