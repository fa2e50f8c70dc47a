package com.zalvotra.custom.handlers;

import androidx.annotation.NonNull;

import com.facebook.react.ReactActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Singleton that keeps one interstitial ad loaded for the main activity. An interstitial can be
 * shown only once, so the next one is loaded when it is closed.
 */
public class InterstitialAdsHandler {

    private static String PRODUCTION_AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private static InterstitialAdsHandler instance;
    private ReactActivity activity;
    private InterstitialAd interstitialAd;

    private InterstitialAdsHandler() {

    }

    public static InterstitialAdsHandler getInstance() {
        if (instance == null) {
            synchronized (InterstitialAdsHandler.class) {
                instance = new InterstitialAdsHandler();
            }
        }
        return instance;
    }

    public void init(ReactActivity activity) {
        this.activity = activity;
        loadInterstitialAd();
    }

    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(activity, PRODUCTION_AD_UNIT_ID, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                interstitialAd = ad;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        interstitialAd = null;
                        loadInterstitialAd();
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                System.out.println("Interstitial ad failed to load: " + loadAdError.getMessage());
                interstitialAd = null;
            }
        });
    }

    /**
     * Shows the loaded ad; call it on the UI thread. Nothing is shown while no ad is loaded.
     */
    public void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.show(activity);
        }
    }
}
