/*
 * Drives the server status worker against two loopback ports, one refusing connections and one
 * listening. It checks the notifications posted on the serverCheckId channel, the foreground
 * service start with its ongoing notification, and that none remain once notifications are turned
 * off. Settings are saved with a one-second refresh so checks come quickly. Progress is measured
 * by each server's log rows, not by elapsed time.
 */
package com.zalvotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * Template for SettingsManagerModule.save: the three %s fill notificationType,
     * showErrorMsgInNotifications and areNotificationsEnabled, in that order; retries 0 and
     * timeout 2 keep each check short.
     */
    static final String SETTINGS = "{\"timeout\":\"2\",\"refreshRate\":\"1\",\"refreshRateTimeUnit\":\"SECOND\","
            + "\"delay\":\"100\",\"retries\":\"0\",\"notificationType\":\"%s\","
            + "\"showErrorMsgInNotifications\":%s,\"areNotificationsEnabled\":%s}";

    /** Shown notifications of a channel, by title. */
    static Map<String, StatusBarNotification> shown(String channel) {
        Map<String, StatusBarNotification> byTitle = new HashMap<>();
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        for (StatusBarNotification sbn : shadowOf(nm).getActiveNotifications()) {
            Notification n = sbn.getNotification();
            if (channel.equals(n.getChannelId())) {
                // Keyed by tag and title, so notifications with equal titles but different tags
                // are both kept.
                byTitle.put(sbn.getTag() + "|" + n.extras.getCharSequence(Notification.EXTRA_TITLE), sbn);
            }
        }
        return byTitle;
    }

    /**
     * Waits until every given server has at least count log rows, with one 60 s deadline shared by
     * all ids.
     */
    static void awaitChecks(JsHost js, int count, long... ids) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        for (long id : ids) {
            while (WorkerChecks.logs(js, id).length() < count) {
                assertTrue("checks did not run", System.currentTimeMillis() < end);
                Thread.sleep(100);
            }
        }
    }

    @Test
    public void workerNotifiesEveryCheckOncePerServerAndNoneWhenOff() throws Exception {
        JsHost js = JsHost.start();
        js.call("SettingsManagerModule", "getSettings");
        js.call("SettingsManagerModule", "save", String.format(SETTINGS, "EVERYCHECK", true, true));
        int downPort = WorkerChecks.closedPort();
        // Port 0 lets the system pick a free loopback port; the socket stays open for the whole
        // block so that server reads ONLINE.
        try (ServerSocket open = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            int upPort = open.getLocalPort();
            // The error text is the Log found by the check's date: one server alone first, since two
            // servers checked in the same millisecond would share a date.
            long down = WorkerChecks.add(js, "down", "SIMPLE_SERVER", "127.0.0.1", downPort);
            awaitChecks(js, 1, down);
            JsHost.await("the error text", () -> shown("serverCheckId").values().stream().anyMatch(s -> s.getNotification()
                    .extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString()
                    .equals("ConnectException: Connection refused\n")), 30000);

            long up = WorkerChecks.add(js, "up", "SIMPLE_SERVER", "127.0.0.1", upPort);
            awaitChecks(js, 3, up, down);
            // Titles are display name, address, port and status, each ending in a newline.
            String upTitle = "up 127.0.0.1 " + upPort + " ONLINE\n";
            String downTitle = "down 127.0.0.1 " + downPort + " ERROR\n";
            // Sorting makes the comparison independent of posting order; exactly two titles means
            // one shown notification per server after several checks.
            JsHost.await("one notification per server", () -> {
                List<String> titles = new ArrayList<>();
                shown("serverCheckId").values().forEach(s -> titles.add(
                        s.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString()));
                titles.sort(null);
                return titles.equals(List.of(downTitle, upTitle));
            }, 30000);

            Intent started;
            // Started services are taken in order until the foreground start is found; running out
            // fails the test.
            do {
                started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                assertNotNull("no foreground start", started);
            } while (!"ACTION_START_FOREGROUND".equals(started.getAction()));
            Notification foreground = started.getParcelableExtra("KEY_NOTIFICATION");
            assertEquals("backgroundNotificationId", foreground.getChannelId());
            assertEquals("Server monitoring in progress", foreground.extras.getCharSequence(Notification.EXTRA_TITLE));
            assertTrue((foreground.flags & Notification.FLAG_ONGOING_EVENT) != 0);

            // With notifications off, waits for two more checks of each server, counted from the
            // up server's current log count, before expecting the channel to be empty.
            js.call("SettingsManagerModule", "save", String.format(SETTINGS, "EVERYCHECK", true, false));
            awaitChecks(js, WorkerChecks.logs(js, up).length() + 2, up, down);
            // Runs pending main-looper work before reading the shown notifications.
            JsHost.idle();
            assertTrue(shown("serverCheckId").isEmpty());
        }
    }
}
