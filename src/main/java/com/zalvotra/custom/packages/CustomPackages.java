/*
 * Registers the app's native modules and its single view manager with React Native. Each call to
 * createNativeModules builds fresh instances of all nine modules, each bound to the given context.
 * createViewManagers supplies the banner ad view manager, and JavaScript reaches each of these by
 * its getName value.
 */
package com.zalvotra.custom.packages;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.zalvotra.custom.components.ReactCustomBannerAdManager;
import com.zalvotra.custom.modules.BannerAdsModule;
import com.zalvotra.custom.modules.ConsentModule;
import com.zalvotra.custom.modules.InterstitialAdsModule;
import com.zalvotra.custom.modules.LogManagerModule;
import com.zalvotra.custom.modules.PingModule;
import com.zalvotra.custom.modules.PurchaseAndSubscriptionModule;
import com.zalvotra.custom.modules.ServerDetailsManagerModule;
import com.zalvotra.custom.modules.ServerStatusWorkerManagerModule;
import com.zalvotra.custom.modules.SettingsManagerModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CustomPackages implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A growable list lets the modules be appended one at a time, and React Native receives
        // them in this order.
        List<NativeModule> modules = new ArrayList<>();

        modules.add(new ServerStatusWorkerManagerModule(reactContext));
        modules.add(new PingModule(reactContext));
        modules.add(new ServerDetailsManagerModule(reactContext));
        modules.add(new LogManagerModule(reactContext));
        modules.add(new SettingsManagerModule(reactContext));
        modules.add(new PurchaseAndSubscriptionModule(reactContext));
        modules.add(new ConsentModule(reactContext));
        modules.add(new InterstitialAdsModule(reactContext));
        modules.add(new BannerAdsModule(reactContext));

        return modules;
    }


    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Arrays.asList gives a fixed-size list holding only the banner ad manager, so adding
        // another view manager means adding another argument here.
        return Arrays.<ViewManager>asList(
                new ReactCustomBannerAdManager(reactContext)
        );
    }
}
