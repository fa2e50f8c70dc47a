// Stand-in for the UMP consent SDK's UserMessagingPlatform: no consent server is reached. Consent
// is "not required" (outside the EEA) unless a test says otherwise; a loaded form only records
// that it was shown. Callbacks run at once on the calling thread.
package com.google.android.ump;

import android.content.Context;

public class UserMessagingPlatform {
    private static final ConsentInformationStandIn consentInformation = new ConsentInformationStandIn();

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return consentInformation;
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener successListener,
                                       OnConsentFormLoadFailureListener failureListener) {
        successListener.onConsentFormLoadSuccess(new ConsentFormStandIn(consentInformation));
    }

    /** Test hook: whether the next consent info update answers REQUIRED (default false). */
    public static void setConsentRequiredForTest(boolean required) {
        consentInformation.consentRequired = required;
    }

    /** Test hook: how many consent forms were shown in this JVM. */
    public static int getFormsShownForTest() {
        return ConsentFormStandIn.formsShown.get();
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }
}
