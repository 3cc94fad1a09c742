package ru.torrinex.store;

public final class R {
  private R() {}

  public static final class color {
    public static int wey_accent=2131034885;

    public static int wey_bg=2131034886;

    public static int wey_field=2131034887;

    public static int wey_ink=2131034888;

    public static int wey_muted=2131034889;

    public static int wey_on_accent=2131034890;

    public static int wey_panel=2131034891;

    private color() {}
  }

  public static final class drawable {
    public static int ic_launcher_background=2131165328;

    public static int ic_launcher_foreground=2131165329;

    private drawable() {}
  }

  public static final class id {
    public static int authButton=2131230804;

    public static int backButton=2131230810;

    public static int brand=2131230823;

    public static int chipsRow=2131230839;

    public static int chipsScroll=2131230840;

    public static int description=2131230873;

    public static int developer=2131230879;

    public static int galleryRow=2131230931;

    public static int galleryScroll=2131230932;

    public static int galleryTitle=2131230933;

    public static int homeButton=2131230947;

    public static int icon=2131230951;

    public static int install=2131230961;

    public static int meta=2131231006;

    public static int name=2131231040;

    public static int promoVideo=2131231097;

    public static int recycler=2131231101;

    public static int refresh=2131231102;

    public static int search=2131231121;

    public static int shortDescription=2131231137;

    public static int status=2131231169;

    public static int subtitle=2131231174;

    public static int versionInfo=2131231230;

    public static int videoButton=2131231233;

    public static int videoFrame=2131231234;

    public static int videoTitle=2131231235;

    private id() {}
  }

  public static final class layout {
    public static int activity_app_detail=2131427356;

    public static int activity_main=2131427357;

    public static int item_app=2131427376;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher=2131558400;

    public static int ic_launcher_round=2131558401;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name=2131689500;

    private string() {}
  }

  public static final class style {
    public static int Theme_TorriNex=2131755636;

    public static int Theme_TorriNex_AlertDialog=2131755637;

    public static int Theme_TorriNex_DialogBody=2131755638;

    public static int Theme_TorriNex_DialogButton=2131755639;

    public static int Theme_TorriNex_DialogTitle=2131755640;

    private style() {}
  }

  public static final class xml {
    public static int file_paths=2131886080;

    public static int network_security_config=2131886081;

    private xml() {}
  }
}
