package au.com.soltedex.tidetimesau;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "au.com.soltedex.tidetimesnz";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 77;
    public static final String VERSION_NAME = "3.25.0";
}
