// Plain offline stand-in for the Google Mobile Ads SDK class AdSize (no ad is ever served),
// written for this project.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    private AdSize() {
    }

    /** Offline no ad is ever sized, so the width (dp) is not kept. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
