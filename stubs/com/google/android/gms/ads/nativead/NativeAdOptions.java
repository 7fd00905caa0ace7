// Plain offline stand-in for the Google Mobile Ads SDK class NativeAdOptions (no ad is ever
// served), written for this project.
package com.google.android.gms.ads.nativead;

public class NativeAdOptions {

    private NativeAdOptions() {
    }

    public static class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
