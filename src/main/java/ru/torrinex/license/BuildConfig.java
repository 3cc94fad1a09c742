package ru.torrinex.license;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "ru.torrinex.license";
  public static final String BUILD_TYPE = "debug";
  public static final String DEFAULT_API_URL = "https://store.example/api";
  public static final String LICENSE_HMAC_KEY = "YOUR_LICENSE_HMAC_KEY";
}
