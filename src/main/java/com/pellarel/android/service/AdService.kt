/*
 * Loads an interstitial ad and shows it on the passed activity as soon as loading completes,
 * unless the context's auth data says the user is authorized.
 */
package com.pellarel.android.service

import android.app.Activity
import android.content.Context

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.pellarel.android.core.extension.authData

class AdService(private val context: Context) {

    fun showAdmobFullScreenAdIfNecessary(activity: Activity) {
        if (context.authData.isAuthorized) return
        InterstitialAd.load(activity, "ca-app-pub-0000000000000000/0000000000", AdRequest.Builder().build(), object :
            InterstitialAdLoadCallback() {
            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                interstitialAd.show(activity)
            }

            // A failed load is dropped silently: nothing is shown and no retry is made.
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {}
                    })
    }
}
