package com.pellarel.android;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.pellarel.android";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 7340;
    public static final String VERSION_NAME = "7.3.4";
    public static final String ADMOB_ID = "YOUR_ADMOB_APP_ID";
    public static final String ADMOB_BOTTOM_BANNER_ID = "YOUR_ADMOB_BOTTOM_BANNER_ID";
    public static final String ADMOB_FULLSCREEN_BANNER_ID = "YOUR_ADMOB_FULLSCREEN_BANNER_ID";
    public static final String AWS_IP = "YOUR_AWS_IDENTITY_POOL_ID";
    public static final String AWS_IP_REGION = "eu-central-1";
    public static final String AWS_S3B = "YOUR_S3_BUCKET";
    public static final String API_KEY = "YOUR_API_KEY";
    public static final String API_URL = "https://api.example/";
    public static final boolean DEBUG_SKIP_AUTH = false;
}
