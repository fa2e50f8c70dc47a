// Stand-in for Google Mobile Ads' InterstitialAd: no ad server is reached. A load succeeds later
// on the main looper; show() counts the show and reports it shown and then closed by the user.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

import java.util.concurrent.atomic.AtomicInteger;

public class InterstitialAd {
    private static final AtomicInteger showCount = new AtomicInteger();

    private final String adUnitId;
    private FullScreenContentCallback fullScreenContentCallback;

    private InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(new InterstitialAd(adUnitId)));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        this.fullScreenContentCallback = fullScreenContentCallback;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void show(Activity activity) {
        showCount.incrementAndGet();
        if (fullScreenContentCallback != null) {
            fullScreenContentCallback.onAdShowedFullScreenContent();
            fullScreenContentCallback.onAdDismissedFullScreenContent();
        }
    }

    /** Test hook: how many times any interstitial was shown in this JVM. */
    public static int getShowCountForTest() {
        return showCount.get();
    }
}
