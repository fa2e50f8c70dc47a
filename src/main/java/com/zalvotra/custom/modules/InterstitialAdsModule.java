/*
 * Exposes to JavaScript, under the name InterstitialAdsModule, one method that hands the showing
 * of an interstitial to the shared InterstitialAdsHandler on the UI queue thread.
 */
package com.zalvotra.custom.modules;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.zalvotra.custom.handlers.InterstitialAdsHandler;

public class InterstitialAdsModule extends ReactContextBaseJavaModule {

    public InterstitialAdsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void showInterstitialAd() {
        // Ads may only be shown from the UI thread.
        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                InterstitialAdsHandler.getInstance().showInterstitialAd();
            }
        });
    }

    @NonNull
    @Override
    public String getName() {
        // JavaScript and JsHost.call look the module up by this exact string, so renaming it
        // breaks those callers.
        return "InterstitialAdsModule";
    }
}
