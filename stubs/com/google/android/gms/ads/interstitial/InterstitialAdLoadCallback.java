// Plain offline stand-in for the Google Mobile Ads SDK class InterstitialAdLoadCallback (no ad is
// ever served), written for this project.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {

    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
