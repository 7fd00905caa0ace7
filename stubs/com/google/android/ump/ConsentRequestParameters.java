// Plain offline stand-in for the Google User Messaging Platform class ConsentRequestParameters (no
// consent form is ever shown), written for this project.
package com.google.android.ump;

public class ConsentRequestParameters {

    private ConsentRequestParameters() {
    }

    public static class Builder {

        /** Nothing is sent offline, so the tag is not kept. */
        public Builder setTagForUnderAgeOfConsent(boolean underAgeOfConsent) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
