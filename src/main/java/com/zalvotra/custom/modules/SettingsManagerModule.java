/*
 * Passes app settings between JavaScript and the settings manager reached through ServiceLocator.
 * Settings arrive and leave as JSON strings, and reads answer through promises. Saving writes
 * first, then calls restartWorker and cancelAllNotifications.
 */
package com.zalvotra.custom.modules;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.gson.Gson;
import com.zalvotra.custom.entities.Settings;
import com.zalvotra.custom.handlers.NotificationHandler;
import com.zalvotra.custom.handlers.ServerStatusWorkerHandler;
import com.zalvotra.custom.locator.ServiceLocator;
import com.zalvotra.custom.manager.SettingsManager;

public class SettingsManagerModule extends ReactContextBaseJavaModule {
    public SettingsManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    public String getName() {
        return "SettingsManagerModule";
    }

    @ReactMethod
    public void save(String settingsJsonString) {
        ServiceLocator.getInstance().getSettingsManager().saveOrUpdate(settingsJsonString);
        ServerStatusWorkerHandler.getInstance().restartWorker();
        NotificationHandler.getInstance().cancelAllNotifications();
    }

    @ReactMethod
    public void getSettings(Promise promise) {
        Settings settingsEntity = ServiceLocator.getInstance().getSettingsManager().getSettings();
        // When no settings are stored, the promise resolves with null instead of a JSON string.
        String settingsJson = settingsEntity != null ? new Gson().toJson(settingsEntity) : null;

        try {
            promise.resolve(settingsJson);
        }catch (Exception e) {
            promise.reject("Create Event Error", e);
        }
    }

    @ReactMethod
    public void setAdsDisabledFlagInLocalDB() {
        SettingsManager manager = ServiceLocator.getInstance().getSettingsManager();

        // The stored settings go unchanged to update, so if getSettings returns null, update
        // receives null.
        manager.update(manager.getSettings());
    }

    @ReactMethod
    public void areAdsDisabled(Promise promise) {
        try {
            // The lookup sits inside the try, so any exception it throws rejects the promise with
            // the code "Create Event Error".
            boolean areAdsDisabled = ServiceLocator.getInstance().getSettingsManager().areAdsDisabled();

            promise.resolve(areAdsDisabled);
        }catch (Exception e) {promise.reject("Create Event Error", e);}
    }
}
