/*
 * Shows an adaptive banner ad inside a black horizontal LinearLayout for React Native. Unless
 * settings say ads are disabled, the constructor builds an AdView, starts loading it and records
 * it in a static list shared by all instances. Only once the ad loads is it sized by hand,
 * attached to this layout and reported to JavaScript as a bannerAdLoaded event. removeAdViews
 * later tears down every recorded AdView at once.
 */
package com.zalvotra.custom.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zalvotra.custom.locator.ServiceLocator;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class CustomBannerAdView extends LinearLayout {
    private static String PRODUCTION_AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    /**
     * Static, so it holds the AdViews of every banner created since the last removeAdViews call,
     * whether they loaded or not.
     */
    private static ArrayList<AdView> viewsList = new ArrayList<AdView>();

    public CustomBannerAdView(ThemedReactContext context) {
        super(context);

        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.BLACK);

        try {
            // If the try throws ExecutionException or InterruptedException, only the stack trace
            // is printed and the layout stays an empty black strip.
            if(!ServiceLocator.getInstance().getSettingsManager().areAdsDisabled()) {
                AdView adView = new AdView(context);
                AdRequest adRequest = new AdRequest.Builder().build();
                AdSize adSize = getAdSize();

                adView.setAdSize(adSize);
                adView.setAdUnitId(PRODUCTION_AD_UNIT_ID);

                adView.loadAd(adRequest);
                // The view is recorded before any load result, so removeAdViews also destroys ads
                // that never loaded.
                viewsList.add(adView);

                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        System.out.println("Mobile ads loaded WITH SUCCESS!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!1");

                        int width = adView.getAdSize().getWidthInPixels(context);
                        int height = adView.getAdSize().getHeightInPixels(context);
                        int left = adView.getLeft();
                        int top = adView.getTop();

                        // The AdView is measured and laid out at the ad size's exact pixel width
                        // and height before it is attached.
                        adView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                        adView.layout(left, top, left + width, top + height);
                        // A failed load never reaches onAdLoaded, so the AdView then stays
                        // unattached but remains in viewsList.
                        addView(adView);
                        createEventWhenBannerAdLoaded();
                        Log.d("Banner adapter class name: ", adView.getResponseInfo().getMediationAdapterClassName());
                        // List.forEach needs API level 24 (N), so older devices skip the
                        // per-adapter logging.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            adView.getResponseInfo().getAdapterResponses().forEach(item -> {
                                Log.d("getAdapterClassName", item.getAdapterClassName());
                                if(item.getAdError() != null){
                                    Log.d("getAdError().getMessage()", item.getAdError().getMessage());
                                    Log.d("getCause().toString()", String.valueOf(item.getAdError().getCause()));
                                    Log.d("getAdError().getCode()", String.valueOf(item.getAdError().getCode()));
                                }
                            });
                        }
                    }
                });
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private AdSize getAdSize() {
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();

        display.getMetrics(outMetrics);

        float density  = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        // Converts pixels to dp and truncates the result: a screen 1080 px wide at density 2.625
        // gives 411.43, which becomes 411 dp.
        int adWidth = (int) (adWidthPixels / density);

        // The SDK picks the banner height for that width in the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getContext(), adWidth);
    }

    /**
     * Sends bannerAdLoaded, with message set to the string "true", to the JavaScript side of this
     * view, keyed by its view id. The cast holds because the view is built with a
     * ThemedReactContext.
     */
    public void createEventWhenBannerAdLoaded() {
        WritableMap params = Arguments.createMap();
        params.putString("message", "true");

        ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "bannerAdLoaded", params);
    }

    /**
     * Disables, hides, detaches and destroys every recorded AdView, then forgets them. Null entries
     * are skipped, and views with no parent are still destroyed.
     */
    public static void removeAdViews() {
        viewsList.forEach(item -> {
         if(item != null) {
             item.setEnabled(false);
             item.setVisibility(GONE);
             ViewGroup parent = (ViewGroup) item.getParent();
             if (parent != null) {
                 parent.removeView(item);
             }

             item.removeAllViews();
             item.destroy();
         }
        });
        // The list is cleared after the loop, not inside it, because changing the ArrayList while
        // forEach walks it would throw ConcurrentModificationException.
        viewsList.clear();
    }
}
