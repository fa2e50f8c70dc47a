/*
 * Tests the notification handler with STATUSCHANGE notifications and no worker involved. checked
 * builds a ServerDetails with a previous and a last status and passes it to NotificationHandler on
 * another thread. shown reads the active notifications on the serverStatusChangeId channel, and
 * awaitOnly polls until exactly one with the expected id is present, then checks its title. The
 * test requires one notification with id 500 for a new ERROR, nothing for a repeated error or for
 * results of another server, a replacement with id 200 when the server is ONLINE again, and a
 * fresh id-500 notification for the next error.
 */
package com.zalvotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.service.notification.StatusBarNotification;

import com.zalvotra.custom.entities.ServerDetails;
import com.zalvotra.custom.handlers.NotificationHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class StatusChangeNotificationTest {

    /** The worker's call after writing a result, made off the main thread as the worker does. */
    static void checked(long id, String previous, String last) throws Exception {
        ServerDetails server = new ServerDetails();
        server.id = id;
        server.setType("SIMPLE_SERVER");
        server.setServerDisplayName("s" + id);
        server.setIpOrUrl("127.0.0.1");
        server.setServerPort(80);
        server.setPreviousConnectionStatus(previous);
        server.setLastConnectionStatus(last);
        // join waits only for the handler call to return; callers still poll for the notification.
        Thread thread = new Thread(() -> NotificationHandler.getInstance().createServerNotification(server));
        thread.start();
        thread.join();
    }

    static List<StatusBarNotification> shown() {
        // Notifications on other channels are filtered out, so only status-change ones are
        // counted.
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        return Arrays.stream(shadowOf(nm).getActiveNotifications())
                .filter(s -> "serverStatusChangeId".equals(s.getNotification().getChannelId()))
                .collect(Collectors.toList());
    }

    /**
     * Waits up to 20 s until exactly one notification is shown and its id matches, then asserts
     * the full title.
     */
    static StatusBarNotification awaitOnly(int notificationId, String title) {
        JsHost.await("only " + title, () -> {
            List<StatusBarNotification> now = shown();
            return now.size() == 1 && now.get(0).getId() == notificationId;
        }, 20000);
        StatusBarNotification sbn = shown().get(0);
        assertEquals(title, sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        return sbn;
    }

    @Test
    public void statusChangeNotifiesOncePerErrorUntilOnlineAgain() throws Exception {
        JsHost js = JsHost.start();
        js.call("SettingsManagerModule", "getSettings");
        js.call("SettingsManagerModule", "save", "{\"timeout\":\"2\",\"refreshRate\":\"1\","
                + "\"refreshRateTimeUnit\":\"SECOND\",\"delay\":\"100\",\"retries\":\"0\","
                + "\"notificationType\":\"STATUSCHANGE\",\"showErrorMsgInNotifications\":false,"
                + "\"areNotificationsEnabled\":true}");

        checked(41, "ONLINE", "ERROR");
        // The title is the prefix, then name, address, port and status, ending in a newline.
        String error = "SERVER STATUS CHANGE: s41 127.0.0.1 80 ERROR\n";
        StatusBarNotification first = awaitOnly(500, error);
        // The tag begins with the server id, 41 here.
        assertTrue(first.getTag().startsWith("41"));

        // Repeats 41's ONLINE→ERROR, then sends 42's ERROR→UNKNOWN and an unchanged ONLINE.
        checked(41, "ONLINE", "ERROR");
        checked(42, "ERROR", "UNKNOWN");
        checked(42, "ONLINE", "ONLINE");
        // The sleep and idle give any late post time to appear before asserting that the first
        // notification is still the only one.
        Thread.sleep(500);
        JsHost.idle();
        assertEquals(1, shown().size());
        assertEquals(first.getTag(), shown().get(0).getTag());

        // Back ONLINE: the error notification is replaced by one with id 200.
        checked(41, "ERROR", "ONLINE");
        awaitOnly(200, "SERVER STATUS CHANGE: s41 127.0.0.1 80 ONLINE\n");

        // A new error after recovery notifies again with id 500.
        checked(41, "ONLINE", "ERROR");
        awaitOnly(500, error);
    }
}
