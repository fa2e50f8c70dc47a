// Stand-in for Google Mobile Ads' InterstitialAd: no ad server is reached. A load succeeds later
// on the main looper; show() counts the show and reports the ad closed by the user.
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

    private FullScreenContentCallback fullScreenContentCallback;

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(new InterstitialAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        this.fullScreenContentCallback = fullScreenContentCallback;
    }

    public void show(Activity activity) {
        showCount.incrementAndGet();
        if (fullScreenContentCallback != null) {
            fullScreenContentCallback.onAdDismissedFullScreenContent();
        }
    }

    /** Test hook: how many times any interstitial was shown in this JVM. */
    public static int getShowCountForTest() {
        return showCount.get();
    }
}
