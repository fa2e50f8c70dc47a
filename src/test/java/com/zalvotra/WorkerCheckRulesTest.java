package com.zalvotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * The rules of the background checks: accepted HTTP codes, retries from the settings, the
 * trimmed error of a failed connection or of a server that never answers, and a failed ping's
 * output. The 3 s refresh leaves time to count a check's requests before the next cycle; "100%
 * packet loss" cannot be produced on loopback, so that branch is not covered.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkerCheckRulesTest {

    @Test
    public void unacceptedCodeIsAnErrorRetriedAsTheSettingsSay() throws Exception {
        JsHost js = JsHost.start();
        WorkerChecks.saveSettings(js, "3", "100", "2");
        try (WorkerChecks.Web web = new WorkerChecks.Web()
                .answer("/ok", 200, null).answer("/fail", 503, null).answer("/fail-once", 503, null)) {
            long ok = WorkerChecks.add(js, "ok", "WEB", web.url("/ok"), 0);
            long fail = WorkerChecks.add(js, "fail", "WEB", web.url("/fail"), 0);

            // Each count is read as soon as that server's first check is logged.
            assertEquals("ONLINE", WorkerChecks.awaitLog(js, ok).getString("connectionStatus"));
            assertEquals(1, web.hits("/ok"));

            JSONObject failLog = WorkerChecks.awaitLog(js, fail);
            assertEquals(3, web.hits("/fail"));
            assertEquals("ERROR", failLog.getString("connectionStatus"));
            assertEquals("Unaccepted Http code returned:   503", failLog.getString("errorMessage"));
            JSONObject failed = WorkerChecks.server(js, fail);
            assertEquals("ERROR", failed.getString("lastConnectionStatus"));
            String message = failed.getString("lastConnectionStatusMessage");
            assertTrue(message, message.matches("Unaccepted Http code returned: {3}503 in \\d+ ms"));

            WorkerChecks.saveSettings(js, "3", "100", "0");
            long failOnce = WorkerChecks.add(js, "fail-once", "WEB", web.url("/fail-once"), 0);
            assertEquals("ERROR", WorkerChecks.awaitLog(js, failOnce).getString("connectionStatus"));
            assertEquals(1, web.hits("/fail-once"));
        }
    }

    @Test
    public void failedPortAndPingLogTheirErrors() throws Exception {
        JsHost js = JsHost.start();
        WorkerChecks.saveSettings(js, "3", "100", "0");
        long port = WorkerChecks.add(js, "closed", "SIMPLE_SERVER", "127.0.0.1", WorkerChecks.closedPort());
        String host = "h6-check.invalid";
        long ping = WorkerChecks.add(js, "unknown", "SCHEDULED_PING", host, 0);
        // Takes the connection but never answers: the settings' 2 s timeout also bounds the wait.
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        long web = WorkerChecks.add(js, "silent", "WEB", "127.0.0.1:" + silent.getLocalPort() + "/", 0);

        JSONObject portLog = WorkerChecks.awaitLog(js, port);
        assertEquals("ERROR", portLog.getString("connectionStatus"));
        assertEquals("ConnectException: Connection refused", portLog.getString("errorMessage"));
        JSONObject closed = WorkerChecks.server(js, port);
        assertEquals("ERROR", closed.getString("lastConnectionStatus"));
        String message = closed.getString("lastConnectionStatusMessage");
        assertTrue(message, message.matches("Fail to open connection in \\d+ ms"));

        JSONObject pingLog = WorkerChecks.awaitLog(js, ping);
        assertEquals("ERROR", pingLog.getString("connectionStatus"));
        assertEquals("ERROR", WorkerChecks.server(js, ping).getString("lastConnectionStatus"));
        // The log keeps what ping itself wrote for that name.
        Process process = new ProcessBuilder("/system/bin/ping", "-w", "2", "-c", "1", "-s", "56", "--", host).start();
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        process.getErrorStream().transferTo(errors);
        process.waitFor();
        assertTrue(errors.size() > 0);
        assertEquals(errors.toString().trim(), pingLog.getString("errorMessage").trim());

        JSONObject webLog = WorkerChecks.awaitLog(js, web);
        silent.close();
        assertEquals("ERROR", webLog.getString("connectionStatus"));
        assertEquals("SocketTimeoutException: Read timed out", webLog.getString("errorMessage"));
    }
}
