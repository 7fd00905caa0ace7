// Plain offline stand-in for the Google Mobile Ads SDK interface OnInitializationCompleteListener
// (no ad is ever served), written for this project.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
