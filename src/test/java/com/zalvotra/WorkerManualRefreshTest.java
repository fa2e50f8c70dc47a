package com.zalvotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;

/** Job 10: ServerStatusWorkerManagerModule as JavaScript uses it. */
@RunWith(RobolectricTestRunner.class)
public class WorkerManualRefreshTest {

    private static final String MODULE = "ServerStatusWorkerManagerModule";

    @Test
    public void manualRefreshChecksEveryServerAtOnceAndTellsJs() throws Exception {
        JsHost js = JsHost.start();
        js.call(MODULE, "init");
        js.call(MODULE, "checkIfServerMonitoringIsStarted");
        JsHost.await("the worker thread", () -> Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getName().contains("SERVER-STATUS-WORKER-THREAD")), 30000);
        // A background check of a failing server takes 3 requests, 5 s apart, before it is logged.
        WorkerChecks.saveSettings(js, "600", "5000", "2");

        CountDownLatch gate = new CountDownLatch(1);
        try (WorkerChecks.Web web = new WorkerChecks.Web().answer("/slow", 503, gate);
             ServerSocket open = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            long webId = WorkerChecks.add(js, "web", "WEB", web.url("/slow"), 0);
            long portId = WorkerChecks.add(js, "port", "SIMPLE_SERVER", "127.0.0.1", open.getLocalPort());
            long pingId = WorkerChecks.add(js, "ping", "SCHEDULED_PING", "127.0.0.1", 0);
            assertFalse((Boolean) js.call(MODULE, "isServerMonitoringInProgress", "424242"));

            // Only a manual refresh sends this event, before its checks end.
            assertEquals(0, js.events("serverStatusUpdateEvent").size());
            js.call(MODULE, "startManualRefresh");
            assertEquals("true", js.events("serverStatusUpdateEvent").get(0).params.getString("proceedWithUpdate"));

            JsHost.await("the web check", () -> web.hits("/slow") > 0, 30000);
            assertTrue((Boolean) js.call(MODULE, "isServerMonitoringInProgress", String.valueOf(webId)));
            gate.countDown();

            assertEquals("ERROR", WorkerChecks.awaitLog(js, webId).getString("connectionStatus"));
            // Logged after one request: the manual check, not a background one.
            assertTrue(web.hits("/slow") <= 2);
            assertTrue(WorkerChecks.sentInProgress(js, webId));

            // Each result reaches JS in a log and a server event. A background cycle running beside the
            // refresh may send its own events too (a ping it breaks off keeps the old status), so the
            // manual result is looked for among them.
            String[] statuses = {"ERROR", "ONLINE", "ONLINE"};
            long[] ids = {webId, portId, pingId};
            for (int i = 0; i < ids.length; i++) {
                long id = ids[i];
                String status = statuses[i];
                JsHost.await(status + " events of " + id, () -> {
                    try {
                        return WorkerChecks.eventJson(js, "logEvent", "logData", "serverDetailsId", id).stream()
                                .anyMatch(log -> status.equals(log.optString("connectionStatus")))
                                && WorkerChecks.eventJson(js, "serverDetailsUpdate", "serverDetailsJson", "id", id)
                                .stream().anyMatch(server -> status.equals(server.optString("lastConnectionStatus")));
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                }, 10000);
            }
        } finally {
            gate.countDown();
        }
    }
}
