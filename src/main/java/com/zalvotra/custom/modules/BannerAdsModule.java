package com.zalvotra.custom.modules;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.zalvotra.custom.views.CustomBannerAdView;

public class BannerAdsModule extends ReactContextBaseJavaModule {



    public BannerAdsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public  void removeAdViews( Promise promise) {
        // The call is queued on the UI queue thread because ad views may only be touched on the UI
        // thread. The promise is resolved once they are removed.
        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                CustomBannerAdView.removeAdViews();
                promise.resolve(null);
            }
        });
    }

    @NonNull
    @Override
    public String getName() {
        return "BannerAdsModule";
    }


}
