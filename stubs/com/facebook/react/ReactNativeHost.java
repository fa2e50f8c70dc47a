// Stand-in for React Native's com.facebook.react.ReactNativeHost.
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {
    private final Application application;
    private ReactInstanceManager reactInstanceManager;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    public abstract boolean getUseDeveloperSupport();

    protected abstract List<ReactPackage> getPackages();

    protected String getJSMainModuleName() {
        return "index.android";
    }

    public synchronized ReactInstanceManager getReactInstanceManager() {
        if (reactInstanceManager == null) {
            // Ignores getUseDeveloperSupport and getJSMainModuleName, which React Native's host
            // passes to its builder.
            reactInstanceManager = new ReactInstanceManager(application, this);
        }
        return reactInstanceManager;
    }
}
