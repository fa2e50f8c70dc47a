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

/** ServerStatusWorkerManagerModule as JavaScript uses it. */
@RunWith(RobolectricTestRunner.class)
public class WorkerManualRefreshTest {

    private static final String MODULE = "ServerStatusWorkerManagerModule";

    @Test
    public void manualRefreshChecksEveryServerAtOnceAndTellsJs() throws Exception {
        JsHost js = JsHost.start();
        js.call(MODULE, "init");
        startWorker(js);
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

    @Test
    public void backgroundChecksGoOnBesideAManualRefreshOfANeverCheckedServer() throws Exception {
        JsHost js = JsHost.start();
        startWorker(js);
        // No background cycle before the refresh, whose web check then waits up to 20 s.
        WorkerChecks.saveSettings(js, "20", "600", "100", "0");
        CountDownLatch gate = new CountDownLatch(1);
        try (WorkerChecks.Web web = new WorkerChecks.Web().answer("/held", 200, gate)) {
            long webId = WorkerChecks.add(js, "held", "WEB", web.url("/held"), 0);
            long portId = WorkerChecks.add(js, "closed", "SIMPLE_SERVER", "127.0.0.1", WorkerChecks.closedPort());
            js.call(MODULE, "startManualRefresh");
            WorkerChecks.awaitLog(js, portId);
            JsHost.await("the held web check", () -> web.hits("/held") > 0, 10000);
            assertEquals(1, web.hits("/held"));
            int manualLogs = WorkerChecks.logs(js, portId).length();

            // The restarted worker's cycles pass the held server by and still check the next one.
            WorkerChecks.saveSettings(js, "20", "1", "100", "0");
            WorkerChecks.awaitLogsBeyond(js, portId, manualLogs, 10000);
            assertTrue((Boolean) js.call(MODULE, "isServerMonitoringInProgress", String.valueOf(webId)));
        } finally {
            gate.countDown();
        }
    }

    private static void startWorker(JsHost js) throws Exception {
        js.call(MODULE, "checkIfServerMonitoringIsStarted");
        JsHost.await("the worker thread", () -> Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getName().contains("SERVER-STATUS-WORKER-THREAD")), 30000);
    }
}
