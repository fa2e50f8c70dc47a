// Stand-in for the UMP consent SDK's consent form: nothing is drawn. Showing it counts the show,
// gives consent if it was required, and reports the form closed at once.
package com.google.android.ump;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicInteger;

class ConsentFormStandIn implements ConsentForm {
    static final AtomicInteger formsShown = new AtomicInteger();

    private final ConsentInformationStandIn consentInformation;

    ConsentFormStandIn(ConsentInformationStandIn consentInformation) {
        this.consentInformation = consentInformation;
    }

    @Override
    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        formsShown.incrementAndGet();
        consentInformation.formDismissed();
        listener.onConsentFormDismissed(null);
    }
}
