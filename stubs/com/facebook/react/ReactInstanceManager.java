// Stand-in for React Native's com.facebook.react.ReactInstanceManager: it makes the one
// ReactApplicationContext and registers the host's packages' native modules and view managers.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactInstanceManager {
    private final Application application;
    private final ReactNativeHost host;
    private List<ReactPackage> packages = Collections.emptyList();
    private final Map<String, ViewManager> viewManagers = new LinkedHashMap<>();
    private volatile ReactApplicationContext currentReactContext;

    ReactInstanceManager(Application application, ReactNativeHost host) {
        this.application = application;
        this.host = host;
    }

    public ReactApplicationContext getCurrentReactContext() {
        return currentReactContext;
    }

    /**
     * Built synchronously and reused on later calls; React Native creates its context in the
     * background via createReactContextInBackground.
     */
    public synchronized ReactApplicationContext createReactContext() {
        if (currentReactContext != null) {
            return currentReactContext;
        }
        ReactApplicationContext context = new ReactApplicationContext(application);
        List<ReactPackage> hostPackages = host.getPackages();
        for (ReactPackage reactPackage : hostPackages) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                context.registerNativeModule(module);
            }
            for (ViewManager viewManager : reactPackage.createViewManagers(context)) {
                viewManagers.put(viewManager.getName(), viewManager);
            }
        }
        packages = Collections.unmodifiableList(new ArrayList<>(hostPackages));
        currentReactContext = context;
        return context;
    }

    public synchronized List<ReactPackage> getPackages() {
        return packages;
    }

    /**
     * reactContext is ignored here; React Native builds the managers with the context it is given.
     */
    public synchronized List<ViewManager> getOrCreateViewManagers(ReactApplicationContext reactContext) {
        createReactContext();
        return new ArrayList<>(viewManagers.values());
    }
}
