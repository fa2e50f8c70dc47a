package com.zalvotra;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.uimanager.ViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: Android creates MainApplication from the manifest and launches MainActivity;
 * React Native then makes the host's modules. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        JsHost js = JsHost.startMainActivity();
        System.out.println("Native modules:");
        for (NativeModule module : js.context.getNativeModules()) {
            System.out.println("  " + module.getName());
        }
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        for (ViewManager viewManager : app.getReactNativeHost().getReactInstanceManager().getOrCreateViewManagers(js.context)) {
            System.out.println("View manager: " + viewManager.getName());
        }
        System.out.println("Servers: " + js.call("ServerDetailsManagerModule", "getAll"));
        System.out.println("Settings: " + js.call("SettingsManagerModule", "getSettings"));
    }
}
