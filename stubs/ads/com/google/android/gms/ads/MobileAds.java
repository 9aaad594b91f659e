/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads): no served version both holds these
 * classes and passes the aapt v1 resource build. It has just the members the app calls and loads
 * no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    /** Nothing to start: the stand-in has no ad network. */
    public static void initialize(Context context) {
    }
}
