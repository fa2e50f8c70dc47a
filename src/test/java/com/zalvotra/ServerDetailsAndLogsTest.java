/*
 * Robolectric tests that drive the server-details, log and settings modules through JsHost calls,
 * with JSON written the way JavaScript would write it. Each test gets a loopback listening socket,
 * for SIMPLE_SERVER checks that come out ONLINE, and a port nothing listens on, for checks that
 * come out ERROR. Tests that save the fast settings rely on the background worker checking saved
 * servers on its own, so they poll for logs and notifications instead of waiting a fixed time.
 * Small helpers find a server by display name in getAll, read a server's logs, and find a
 * notification by the start of its title.
 */
package com.zalvotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.service.notification.StatusBarNotification;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.LongSummaryStatistics;

/** The server details and log modules. The worker (one per JVM) checks every saved server, writing logs and notifications. */
@RunWith(RobolectricTestRunner.class)
public class ServerDetailsAndLogsTest {
    private ServerSocket open;
    /**
     * Taken from WorkerChecks.closedPort, which binds a port and releases it, so connections to it
     * are refused.
     */
    private int closedPort;
    private JsHost js;

    @Before
    public void setUp() throws Exception {
        open = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        // Port 0 in the line above lets the system pick a free port, so tests in one JVM don't
        // clash.
        closedPort = WorkerChecks.closedPort();
        js = JsHost.start();
    }

    @After
    public void tearDown() throws Exception {
        open.close();
    }

    @Test
    public void saveAddsAServerAndEditByIdKeepsFieldsAbsentFromTheJson() throws Exception {
        // The count is read first and later asserts compare against count + 1, so servers left
        // from earlier tests in the same store don't matter.
        int count = Integer.parseInt((String) sd("getServerCount"));
        save("Web A", "WEB", "127.0.0.1:" + closedPort + "/", closedPort);
        assertEquals(String.valueOf(count + 1), sd("getServerCount"));
        JSONObject added = find("Web A");
        assertEquals("HEAD", added.getString("httpMethod"));

        // The second argument is true here and false in save(). The JSON omits httpMethod and
        // acceptedHttpCodes, and the asserts below require the stored values to survive: HEAD and
        // "[200]".
        sd("save", "{\"id\":\"" + added.getLong("id") + "\",\"serverDisplayName\":\"Web B\",\"ipOrUrl\":\"127.0.0.1:"
                + closedPort + "/x\",\"type\":\"WEB\",\"connectionStatus\":\"UNKNOWN\"}", true);
        assertNull(find("Web A"));
        JSONObject edited = find("Web B");
        assertEquals(added.getLong("id"), edited.getLong("id"));
        assertEquals("HEAD", edited.getString("httpMethod"));
        assertEquals("[200]", edited.getString("acceptedHttpCodes"));
        // The count is unchanged, so the edit by id replaced the row instead of adding one.
        assertEquals(String.valueOf(count + 1), sd("getServerCount"));

        // JS may hand back the id as getAll gave it, a JSON number.
        sd("save", "{\"id\":" + added.getLong("id") + ",\"serverDisplayName\":\"Web C\",\"ipOrUrl\":\"127.0.0.1:"
                + closedPort + "/x\",\"type\":\"WEB\",\"connectionStatus\":\"UNKNOWN\"}", true);
        assertEquals(added.getLong("id"), find("Web C").getLong("id"));
        assertEquals(String.valueOf(count + 1), sd("getServerCount"));
    }

    @Test
    public void checkLogsAreReadPerServerOldestFirstAndDeleted() throws Exception {
        saveFastSettings();
        save("Up", "SIMPLE_SERVER", "127.0.0.1", open.getLocalPort());
        save("Down", "SIMPLE_SERVER", "127.0.0.1", closedPort);
        int up = find("Up").getInt("id");
        int down = find("Down").getInt("id");
        // Two Up rows are needed so the order of two rows can be compared. The wait is bounded at
        // 60 s.
        JsHost.await("logs", () -> logs(up).length() >= 2 && logs(down).length() >= 1, 60000);

        JSONArray upLogs = logs(up);
        JSONObject downLog = logs(down).getJSONObject(0);
        // The row read first has the smaller id, which is how oldest first is checked.
        assertTrue(upLogs.getJSONObject(0).getLong("id") < upLogs.getJSONObject(1).getLong("id"));
        assertEquals(up + " ONLINE", upLogs.getJSONObject(1).getInt("serverDetailsId") + " "
                + upLogs.getJSONObject(1).getString("connectionStatus"));
        assertEquals(down + " ERROR", downLog.getInt("serverDetailsId") + " " + downLog.getString("connectionStatus"));

        // Checks go on meanwhile: a delete removes every log that existed, later ones may follow.
        long downOldest = ids(logs(down)).getMin();
        js.call("LogManagerModule", "deleteLogsForSpecifiedServerDetailsId", String.valueOf(up));
        // Checks keep running, so Up may already have new rows; each remaining id must be above
        // every id read before. If no rows remain, getMin gives Long.MAX_VALUE and the assert
        // still holds.
        assertTrue(ids(logs(up)).getMin() > ids(upLogs).getMax());
        assertEquals(downOldest, ids(logs(down)).getMin());

        // This is the largest id of either server just before deleteAll; every row read afterwards
        // must be newer than it.
        long newest = Math.max(ids(logs(up)).getMax(), ids(logs(down)).getMax());
        js.call("LogManagerModule", "deleteAll");
        assertTrue(ids(logs(up)).getMin() > newest && ids(logs(down)).getMin() > newest);
    }

    @Test
    public void deleteServerRemovesItAndCancelsItsNotifications() throws Exception {
        saveFastSettings();
        save("Gone", "SIMPLE_SERVER", "127.0.0.1", open.getLocalPort());
        // Two checks seen: past the settings restart, checks are one refresh (2 s) apart.
        awaitNotificationTag("Gone", awaitNotificationTag("Gone", null));

        sd("deleteServer", String.valueOf(find("Gone").getLong("id")));
        // After the delete, no active notification title starts with "Gone ".
        assertNull(notificationTag("Gone"));
        assertNull(find("Gone"));
    }

    /**
     * Forwards to ServerDetailsManagerModule and returns its raw result, which callers cast to
     * String where they parse it.
     */
    private Object sd(String method, Object... args) throws Exception {
        return js.call("ServerDetailsManagerModule", method, args);
    }

    /**
     * These values give a 2 s timeout, a refresh every 2 SECOND, no retries, and a notification on
     * EVERYCHECK.
     */
    private void saveFastSettings() throws Exception {
        js.call("SettingsManagerModule", "save", "{\"timeout\":\"2\",\"refreshRate\":\"2\",\"refreshRateTimeUnit\":"
                + "\"SECOND\",\"delay\":\"100\",\"retries\":\"0\",\"notificationType\":\"EVERYCHECK\","
                + "\"showErrorMsgInNotifications\":false,\"areNotificationsEnabled\":true}");
    }

    /**
     * Port and status are sent as JSON strings and acceptedHttpCodes as an array; false marks a
     * new server.
     */
    private void save(String name, String type, String ipOrUrl, int port) throws Exception {
        sd("save", "{\"serverDisplayName\":\"" + name + "\",\"ipOrUrl\":\"" + ipOrUrl + "\",\"type\":\"" + type
                + "\",\"connectionStatus\":\"UNKNOWN\",\"serverPort\":\"" + port + "\",\"httpMethod\":\"HEAD\","
                + "\"httpProtocol\":\"HTTP\",\"acceptedHttpCodes\":[200]}", false);
    }

    /**
     * Returns the first server with exactly this name, or null, which lets tests assert a rename
     * or a delete.
     */
    private JSONObject find(String name) throws Exception {
        JSONArray all = new JSONArray((String) sd("getAll"));
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("serverDisplayName").equals(name)) return all.getJSONObject(i);
        }
        return null;
    }

    /**
     * Checked exceptions are rethrown as AssertionError so this can run inside the await
     * conditions.
     */
    private JSONArray logs(int serverId) {
        try {
            return new JSONArray((String) js.call("LogManagerModule", "getLogsbyServerDetailsId", serverId));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * For an empty array, min is Long.MAX_VALUE and max is Long.MIN_VALUE; the delete asserts rely
     * on that.
     */
    private static LongSummaryStatistics ids(JSONArray logs) throws Exception {
        LongSummaryStatistics ids = new LongSummaryStatistics();
        for (int i = 0; i < logs.length(); i++) ids.accept(logs.getJSONObject(i).getLong("id"));
        return ids;
    }

    /**
     * A title must start with the name followed by a space, so "Gone2 ..." does not match "Gone".
     * Returns the first matching tag, or null.
     */
    private static String notificationTag(String serverName) {
        for (StatusBarNotification n : RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)
                .getActiveNotifications()) {
            CharSequence title = n.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE);
            if (title != null && title.toString().startsWith(serverName + " ")) return n.getTag();
        }
        return null;
    }

    /**
     * The one-element array lets the lambda record the tag it saw. With otherThan null any tag
     * passes, because equals(null) is false.
     */
    private static String awaitNotificationTag(String serverName, String otherThan) {
        String[] tag = new String[1];
        JsHost.await("notification of " + serverName, () -> (tag[0] = notificationTag(serverName)) != null
                && !tag[0].equals(otherThan), 60000);
        return tag[0];
    }
}
