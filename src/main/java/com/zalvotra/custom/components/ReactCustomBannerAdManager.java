package com.zalvotra.custom.components;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.zalvotra.custom.views.CustomBannerAdView;

import java.util.Map;

/**
 * Exposes CustomBannerAdView to JavaScript as a native UI component.
 */
public class ReactCustomBannerAdManager extends SimpleViewManager<CustomBannerAdView> {

    /**
     * The JavaScript side must use exactly this name to resolve the view.
     */
    public static final String REACT_CLASS = "CustomBannerAdView";
    ReactApplicationContext mCallerContext;

    public ReactCustomBannerAdManager(ReactApplicationContext reactContext) {
        mCallerContext = reactContext;
    }

    /**
     * The native event "bannerAdLoaded" bubbles up the view tree and arrives in JavaScript as the
     * onAdLoad prop.
     */
    @Override
    public Map getExportedCustomBubblingEventTypeConstants() {

        // Map below - We can pass the events which we created to the JS side that we can access with the name as like below.
        return MapBuilder.builder().put("bannerAdLoaded",
                        MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onAdLoad"))).
                build();
    }

    @Override
    protected CustomBannerAdView createViewInstance(ThemedReactContext reactContext) {
        return new CustomBannerAdView(reactContext);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
