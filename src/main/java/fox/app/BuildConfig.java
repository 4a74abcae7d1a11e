package fox.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.livingbusiness";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ndemo";
  public static final int VERSION_CODE = 33;
  public static final String VERSION_NAME = "2.4.3";
}
