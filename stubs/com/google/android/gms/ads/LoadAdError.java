// Plain offline stand-in for the Google Mobile Ads SDK class LoadAdError (no ad is ever served),
// written for this project.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
