// Plain offline stand-in for the Google Mobile Ads SDK class AdError (no ad is ever served),
// written for this project.
package com.google.android.gms.ads;

public class AdError {

    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }
}
