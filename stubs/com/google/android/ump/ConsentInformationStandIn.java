// Stand-in for the UMP consent SDK's consent information: UNKNOWN until an update, then REQUIRED
// or NOT_REQUIRED as the test hook says; OBTAINED once a form was shown while it was REQUIRED.
package com.google.android.ump;

import android.app.Activity;

class ConsentInformationStandIn implements ConsentInformation {
    volatile boolean consentRequired = false;
    private volatile int consentStatus = ConsentStatus.UNKNOWN;

    @Override
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener successListener,
                                         OnConsentInfoUpdateFailureListener failureListener) {
        if (consentStatus != ConsentStatus.OBTAINED || !consentRequired) {
            consentStatus = consentRequired ? ConsentStatus.REQUIRED : ConsentStatus.NOT_REQUIRED;
        }
        successListener.onConsentInfoUpdateSuccess();
    }

    @Override
    public int getConsentStatus() {
        return consentStatus;
    }

    void formDismissed() {
        if (consentStatus == ConsentStatus.REQUIRED) {
            consentStatus = ConsentStatus.OBTAINED;
        }
    }
}
