package com.zalvotra.custom.handlers;

import com.facebook.react.ReactActivity;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.zalvotra.custom.entities.Consent;
import com.zalvotra.custom.locator.ServiceLocator;
import com.zalvotra.custom.manager.ConsentManager;

/**
 * Singleton around the consent SDK. It stores whether the user is in the EU as the Consent row
 * and shows the consent form while consent is required.
 */
public class GDPRconsentHandler {

    private static GDPRconsentHandler instance;
    private ReactActivity activity;
    private ConsentInformation consentInformation;

    private GDPRconsentHandler() {

    }

    public static GDPRconsentHandler getInstance() {
        if (instance == null) {
            synchronized (GDPRconsentHandler.class) {
                instance = new GDPRconsentHandler();
            }
        }
        return instance;
    }

    /**
     * Asks the consent SDK for the user's status and stores it. The form is shown at once when
     * consent is still required.
     */
    public void init(ReactActivity activity) {
        this.activity = activity;
        consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation.requestConsentInfoUpdate(activity, params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        saveConsent();
                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            loadConsentForm(false);
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        System.out.println("Consent info update failed: " + formError.getMessage());
                    }
                });
    }

    /**
     * Consent is required or obtained only inside the EEA. The row is inserted the first time and
     * updated after, off the main thread since Room refuses database work there.
     */
    private void saveConsent() {
        int consentStatus = consentInformation.getConsentStatus();
        final boolean isCountryInEU = consentStatus == ConsentInformation.ConsentStatus.REQUIRED
                || consentStatus == ConsentInformation.ConsentStatus.OBTAINED;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // One save at a time, so two saves never both insert a first row.
                synchronized (GDPRconsentHandler.this) {
                    ConsentManager consentManager = ServiceLocator.getInstance().getConsentManager();
                    Consent consent = consentManager.getConsent();
                    boolean isAlreadySaved = consent != null;
                    if (!isAlreadySaved) {
                        consent = new Consent();
                    }
                    consent.setCountryInEU(isCountryInEU);
                    consentManager.saveOrUpdate(consent, isAlreadySaved);
                }
            }
        }).start();
    }

    /**
     * Loads the consent form and shows it on the activity given to init: always when the user
     * asked for it, otherwise only while consent is still required. Nothing is shown before init.
     */
    public void loadConsentForm(final boolean isRequestedByUser) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserMessagingPlatform.loadConsentForm(activity,
                        new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                            @Override
                            public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                                if (isRequestedByUser || consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                                    consentForm.show(activity, new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(FormError formError) {
                                            saveConsent();
                                        }
                                    });
                                }
                            }
                        },
                        new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                            @Override
                            public void onConsentFormLoadFailure(FormError formError) {
                                System.out.println("Consent form failed to load: " + formError.getMessage());
                            }
                        });
            }
        });
    }
}
