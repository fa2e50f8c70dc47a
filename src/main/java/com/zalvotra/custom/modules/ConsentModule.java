/*
 * Exposes consent state to the JS side. It answers whether the stored consent marks the country as
 * in the EU, and it asks the GDPR handler to load the consent form.
 */
package com.zalvotra.custom.modules;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.zalvotra.custom.handlers.GDPRconsentHandler;
import com.zalvotra.custom.locator.ServiceLocator;
import com.zalvotra.custom.manager.ConsentManager;

public class ConsentModule extends ReactContextBaseJavaModule {

    public ConsentModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void isCountryInEU(Promise promise) {

        ConsentManager consentManager = ServiceLocator.getInstance().getConsentManager();
        // A missing consent row gives false. getConsent is called twice here, and each call
        // queries the database.
        boolean isCountryInEU = consentManager.getConsent()!=null && consentManager.getConsent().isCountryInEU();

        try {
             promise.resolve(isCountryInEU);
        }catch (Exception ex){
             // The rejection code string is shared with the other modules' error paths.
             promise.reject("Create Event Error", ex);
        }
    }


    @ReactMethod
    public void loadConsentForm() {
        // Nothing is returned to JS, so the caller cannot learn when or whether the form loads.
        GDPRconsentHandler.getInstance().loadConsentForm(true);
    }



    @NonNull
    @Override
    public String getName() {
        // JS code finds this module by this exact name.
        return "ConsentModule";
    }


}
