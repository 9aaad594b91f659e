/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads): no served version both holds these
 * classes and passes the aapt v1 resource build. It has just the members the app calls and loads
 * no ad.
 */
package com.google.android.gms.ads;

public final class LoadAdError {
    /** The SDK's code for a request that found no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
