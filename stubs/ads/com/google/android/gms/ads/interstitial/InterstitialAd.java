/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads): no served version both holds these
 * classes and passes the aapt v1 resource build. It has just the members the app calls and loads
 * no ad.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {
    /** Every load fails with no fill: there is no ad network behind the stand-in. */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        callback.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No ad for " + adUnitId));
    }

    public abstract void show(Activity activity);
}
