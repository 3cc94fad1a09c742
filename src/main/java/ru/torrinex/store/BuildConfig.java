package ru.torrinex.store;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "ru.torrinex.store";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "0.1.6";
  public static final String API_URL = "https://store.example/api";
  public static final String CLIENT_KEY = "YOUR_CLIENT_KEY";
}
