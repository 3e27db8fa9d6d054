package de.torralix.fleetbutler;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.mobilityinternational.classic.client103";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "flexProduction";
  public static final int VERSION_CODE = 101032;
  public static final String VERSION_NAME = "203.6.9";
  public static final String HOST_URL = "https://portal.fleet.example";
  public static final String REMOTE_DEBUG_HOST_URL = "https://remote-debug.fleet.example";
  public static final boolean USE_PRODUCTION_BACKEND = true;
  public static final int ALLOWED_INCORRECT_PIN_ATTEMPTS = 5;
  public static final int AUTHENTICATION_INVALIDATION_MINUTES = 15;
  public static final int PIN_INVALIDATION_MINUTES = 15;
  public static final String FLAVOR_customer = "flex";
  public static final String FLAVOR_endpoint = "production";
}
