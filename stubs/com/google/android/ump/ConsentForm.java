// Plain offline stand-in for the Google User Messaging Platform type ConsentForm (no consent form
// is ever shown), written for this project.
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
