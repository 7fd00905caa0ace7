// Plain offline stand-in for the Google Mobile Ads SDK class InitializationStatus (no ad is ever
// served), written for this project.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
