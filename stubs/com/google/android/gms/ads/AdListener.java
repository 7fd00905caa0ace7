// Plain offline stand-in for the Google Mobile Ads SDK class AdListener (no ad is ever served),
// written for this project.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdClicked() {
    }

    public void onAdLoaded() {
    }
}
