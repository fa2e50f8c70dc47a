/*
 * Checks what starting the app sets up: the default Settings row, the status worker thread, two
 * notification channels, and the registered modules and view managers. It then checks that saving
 * settings rewrites that one row. Tests run in name order, so the a_ test sees the defaults before
 * the b_ test changes them.
 */
package com.zalvotra;

import static org.junit.Assert.assertEquals;

import android.app.NotificationManager;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.uimanager.ViewManager;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** App start and the settings module. Name order: the first test sees the defaults. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainApplicationTest {

    @Test
    public void a_startWritesDefaultsStartsWorkerCreatesChannelsAndRegistersModules() throws Exception {
        JsHost js = JsHost.start();
        // The worker is found by thread name and may take up to 30 s to appear.
        JsHost.await("worker thread", () -> Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getName().contains("SERVER-STATUS-WORKER-THREAD")), 30000);
        // The database-assigned id is cut out by the regex before comparing, so only the default
        // values are checked.
        assertEquals("{\"timeout\":10,\"refreshRate\":15,\"refreshRateTimeUnit\":\"SECOND\",\"delay\":2000,"
                + "\"retries\":2,\"areNotificationsEnabled\":true,\"notificationType\":\"EVERYCHECK\","
                + "\"showErrorMsgInNotifications\":false}",
                ((String) js.call("SettingsManagerModule", "getSettings")).replaceFirst("\"id\":\\d+,", ""));

        // Channels are looked up by their ids; the assertions compare their visible names.
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertEquals("Server Check", nm.getNotificationChannel("serverCheckId").getName().toString());
        assertEquals("Server Status Change", nm.getNotificationChannel("serverStatusChangeId").getName().toString());

        // The list must match the host's registration order exactly, not just its contents.
        assertEquals(Arrays.asList("ServerStatusWorkerManagerModule", "PingModule", "ServerDetailsManagerModule",
                        "LogManagerModule", "SettingsManagerModule", "PurchaseAndSubscriptionModule", "ConsentModule",
                        "InterstitialAdsModule", "BannerAdsModule"),
                js.context.getNativeModules().stream().map(NativeModule::getName).collect(Collectors.toList()));
        List<ViewManager> views = ((MainApplication) RuntimeEnvironment.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getOrCreateViewManagers(js.context);
        assertEquals(Arrays.asList("CustomBannerAdView"),
                views.stream().map(ViewManager::getName).collect(Collectors.toList()));
    }

    @Test
    public void b_settingsSaveUpdatesTheOneRowAndAdsStayOnWithoutPurchase() throws Exception {
        JsHost js = JsHost.startMainActivity();
        // The row's current id is read first so the saved JSON can be compared with that same id
        // in place.
        long id = new JSONObject((String) js.call("SettingsManagerModule", "getSettings")).getLong("id");
        // Numeric fields are sent as strings and come back as JSON numbers, as the expected text
        // below shows.
        js.call("SettingsManagerModule", "save", "{\"timeout\":\"3\",\"refreshRate\":\"5\",\"refreshRateTimeUnit\":\"MINUTE\","
                + "\"delay\":\"250\",\"retries\":\"1\",\"notificationType\":\"STATUSCHANGE\","
                + "\"showErrorMsgInNotifications\":true,\"areNotificationsEnabled\":false}");
        String saved = "{\"id\":" + id + ",\"timeout\":3,\"refreshRate\":5,\"refreshRateTimeUnit\":\"MINUTE\",\"delay\":250,"
                + "\"retries\":1,\"areNotificationsEnabled\":false,\"notificationType\":\"STATUSCHANGE\","
                + "\"showErrorMsgInNotifications\":true}";
        assertEquals(saved, js.call("SettingsManagerModule", "getSettings"));
        // Without a purchase, this call leaves the row unchanged and areAdsDisabled stays false.
        js.call("SettingsManagerModule", "setAdsDisabledFlagInLocalDB");
        assertEquals(saved, js.call("SettingsManagerModule", "getSettings"));

        assertEquals(false, js.call("SettingsManagerModule", "areAdsDisabled"));
    }
}
