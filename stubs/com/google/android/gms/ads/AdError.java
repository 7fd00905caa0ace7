// Plain offline stand-in for the Google Mobile Ads SDK class AdError (no ad is ever served),
// written for this project.
package com.google.android.gms.ads;

public class AdError {

    public AdError(int code, String message, String domain) {
    }
}
