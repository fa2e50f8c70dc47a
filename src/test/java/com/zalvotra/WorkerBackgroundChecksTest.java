/*
 * Tests the background worker against a WEB server, an open port and a ping of loopback, each of
 * which must come out ONLINE. startJs calls init on a new host; the first host in the JVM is kept
 * as eventsJs and saves settings with a 1 s refresh. assertChecked waits for the server's first
 * Log row, then compares it with the saved server and with the events sent to eventsJs. Events are
 * always read from eventsJs, not from the test's own host, because the worker sends them to the
 * first context that called init.
 */
package com.zalvotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The worker MainApplication starts checks each type of server in its background cycle,
 * writes the result, logs it and tells JavaScript.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkerBackgroundChecksTest {

    /** Worker events go to the first context that called init in this JVM. */
    private static JsHost eventsJs;

    /**
     * Each test gets a new host, but only the first one saves the settings, because the worker
     * sends events to that first context.
     */
    private JsHost startJs() throws Exception {
        JsHost js = JsHost.start();
        js.call("ServerStatusWorkerManagerModule", "init");
        if (eventsJs == null) {
            eventsJs = js;
            // Settings: 1 s refresh, delay 100, no retries, and the 2 s timeout from the shorter
            // saveSettings overload.
            WorkerChecks.saveSettings(js, "1", "100", "0");
        }
        return js;
    }

    /** Asserts the written status and message, the Log row and the events of the check. */
    private void assertChecked(JsHost js, long id, String status, String messagePattern) throws Exception {
        JSONObject log = WorkerChecks.awaitLog(js, id);
        assertEquals(status, log.getString("connectionStatus"));
        // A successful check leaves errorMessage null in its Log row.
        assertTrue(log.isNull("errorMessage"));
        JSONObject server = WorkerChecks.server(js, id);
        assertEquals(status, server.getString("lastConnectionStatus"));
        String message = server.getString("lastConnectionStatusMessage");
        // The message is passed as the assert text, so a failure shows what was written.
        assertTrue(message, message.matches(messagePattern));
        // With a null default, a missing lastUpdate fails assertNotNull.
        assertNotNull(server.optString("lastUpdate", null));

        // Waits up to 10 s for a serverDetailsUpdate event whose JSON carries this id.
        JsHost.await("events of " + id, () -> {
            try {
                return !WorkerChecks.eventJson(eventsJs, "serverDetailsUpdate", "serverDetailsJson", "id", id)
                        .isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 10000);
        assertTrue(WorkerChecks.sentInProgress(eventsJs, id));
        // get(0) is the first matching event, the check that produced the Log row.
        assertEquals(status, WorkerChecks.eventJson(eventsJs, "logEvent", "logData", "serverDetailsId", id)
                .get(0).getString("connectionStatus"));
        assertEquals(status, WorkerChecks.eventJson(eventsJs, "serverDetailsUpdate", "serverDetailsJson", "id", id)
                .get(0).getString("lastConnectionStatus"));
    }

    @Test
    public void webServerAnsweringAnAcceptedCodeIsOnline() throws Exception {
        JsHost js = startJs();
        try (WorkerChecks.Web web = new WorkerChecks.Web().answer("/ok", 200, null)) {
            // Port 0 because the WEB url already carries the port.
            long id = WorkerChecks.add(js, "web", "WEB", web.url("/ok"), 0);
            assertChecked(js, id, "ONLINE", "Http code 200 in \\d+ ms");
        }
    }

    @Test
    public void openPortIsOnline() throws Exception {
        JsHost js = startJs();
        try (ServerSocket open = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            long id = WorkerChecks.add(js, "port", "SIMPLE_SERVER", "127.0.0.1", open.getLocalPort());
            assertChecked(js, id, "ONLINE", "Open connection in \\d+ ms");
        }
    }

    @Test
    public void pingOfLoopbackIsOnlineWithTheParsedTime() throws Exception {
        JsHost js = startJs();
        long id = WorkerChecks.add(js, "ping", "SCHEDULED_PING", "127.0.0.1", 0);
        assertChecked(js, id, "ONLINE", "Average connection time \\d+ ms");
        // The first check's events: ping's rtt average is both
        // the message's time and the Log's elapsedTime.
        String message = WorkerChecks.eventJson(eventsJs, "serverDetailsUpdate", "serverDetailsJson", "id", id)
                .get(0).getString("lastConnectionStatusMessage");
        // In "Average connection time 3 ms", find() matches "time 3 ms" and group 1 is "3".
        Matcher time = Pattern.compile("time (\\d+) ms").matcher(message);
        assertTrue(message, time.find());
        long elapsed = WorkerChecks.eventJson(eventsJs, "logEvent", "logData", "serverDetailsId", id)
                .get(0).getLong("elapsedTime");
        // The number in the message must equal the Log row's elapsedTime.
        assertEquals(elapsed, Long.parseLong(time.group(1)));
    }
}
