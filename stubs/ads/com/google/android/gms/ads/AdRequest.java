/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads): no served version both holds these
 * classes and passes the aapt v1 resource build. It has just the members the app calls and loads
 * no ad.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
