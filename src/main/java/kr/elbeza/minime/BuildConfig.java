package kr.elbeza.minime;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "kr.elbeza.minime";
  public static final String BUILD_TYPE = "releaseStore";
  public static final String FLAVOR = "real";
  public static final int VERSION_CODE = 11601;
  public static final String VERSION_NAME = "1.16.1";
}
