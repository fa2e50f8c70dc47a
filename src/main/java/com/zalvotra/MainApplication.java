/*
 * Boots the Android process for a React Native app: it supplies a host that names the JS entry
 * module and the native packages to load, and on creation it loads native libraries, opens the
 * Room database, seeds default settings on a background thread, starts the server status worker
 * and registers two notification channels, in that order.
 */
package com.zalvotra;

import android.app.Application;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.defaults.DefaultReactNativeHost;
import com.facebook.soloader.SoLoader;
import com.zalvotra.custom.config.DB;
import com.zalvotra.custom.handlers.NotificationHandler;
import com.zalvotra.custom.handlers.ServerStatusWorkerHandler;
import com.zalvotra.custom.locator.ServiceLocator;
import com.zalvotra.custom.manager.SettingsManager;
import com.zalvotra.custom.packages.CustomPackages;

import java.util.List;

public class MainApplication extends Application implements ReactApplication {

  private final ReactNativeHost mReactNativeHost =
      new DefaultReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
          return BuildConfig.DEBUG;
        }

        @Override
        protected List<ReactPackage> getPackages() {
          @SuppressWarnings("UnnecessaryLocalVariable")
          List<ReactPackage> packages = new PackageList(this).getPackages();
          // Autolinked packages come first; CustomPackages is appended so the app's own native
          // modules and views are registered as well.
          packages.add(new CustomPackages());
          return packages;
        }

        @Override
        protected Boolean isHermesEnabled() {
          return BuildConfig.IS_HERMES_ENABLED;
        }

        @Override
        protected String getJSMainModuleName() {
          return "index";
        }

        @Override
        protected boolean isNewArchEnabled() {
          return BuildConfig.IS_NEW_ARCHITECTURE_ENABLED;
        }
      };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();


    // Starts the native library loader that React Native needs before any of its native code runs;
    // false turns off exopackage mode.
    SoLoader.init(this, false);
    DB.init(this);
    createDefaultSettingsIfNeeded();
    ServerStatusWorkerHandler.getInstance().initializeServerStatusWorkerProcess(getApplicationContext());
    NotificationHandler.getInstance().init(this);
    NotificationHandler.getInstance().createServerCheckNotificationChannel("Server Check");
    NotificationHandler.getInstance().createServerCheckChangesNotificationChannel("Server Status Change");
  }

  /**
   * Room refuses queries on the main thread unless told otherwise, and DB.init does not allow
   * them, so the check and the seeding run on a new thread and onCreate returns without waiting
   * for it.
   */
  private void createDefaultSettingsIfNeeded() {
    Thread defaultSettingsThread = new Thread(new Runnable() {
      @Override
      public void run() {
        SettingsManager settingsManager = ServiceLocator.getInstance().getSettingsManager();
        if (!settingsManager.areSettingsAlreadySet()) {
          settingsManager.createDefaultSettings();
        }
      }
    });
    defaultSettingsThread.start();
  }
}
