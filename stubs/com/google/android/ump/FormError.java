// Plain offline stand-in for the Google User Messaging Platform class FormError (no consent form
// is ever shown), written for this project.
package com.google.android.ump;

public class FormError {

    private FormError() {
    }
}
