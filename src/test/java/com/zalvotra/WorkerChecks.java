/*
 * Static helpers shared by the worker tests. They save settings and servers through module calls
 * as JavaScript does, look servers up by name or id, and read or wait for a server's Log rows.
 * eventJson filters the events recorded by a JsHost by an id inside their JSON payload, and
 * sentInProgress looks for the in-progress id event. Web is a loopback HttpServer that answers a
 * fixed code on each registered path, counts every request, and can hold its answer until a latch
 * opens. Tests register paths, pass url() to add, then read hits() once a Log row appears.
 */
package com.zalvotra;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Steps the worker tests share: what JavaScript saves and reads, and a loopback web server. */
final class WorkerChecks {

    /**
     * Only static members; no instances.
     */
    private WorkerChecks() {
    }

    /**
     * Saves the settings as JavaScript does. The save restarts the worker, whose next cycle comes at
     * once: servers added after this wait for a later one.
     */
    static void saveSettings(JsHost js, String refreshSeconds, String delay, String retries) throws Exception {
        // Fills in a timeout of "2" seconds.
        saveSettings(js, "2", refreshSeconds, delay, retries);
    }

    static void saveSettings(JsHost js, String timeout, String refreshSeconds, String delay, String retries)
            throws Exception {
        // Numbers go as JSON strings, booleans as JSON booleans; notificationType is EVERYCHECK.
        js.call("SettingsManagerModule", "save", "{\"timeout\":\"" + timeout + "\",\"refreshRate\":\"" + refreshSeconds
                + "\",\"refreshRateTimeUnit\":\"SECOND\","
                + "\"delay\":\"" + delay + "\",\"retries\":\"" + retries + "\",\"notificationType\":\"EVERYCHECK\","
                + "\"showErrorMsgInNotifications\":false,\"areNotificationsEnabled\":true}");
        // Returns only after 500 ms have passed since the save; 5 s is only the bound of the
        // await.
        long settled = System.currentTimeMillis() + 500;
        JsHost.await("the worker restart", () -> System.currentTimeMillis() > settled, 5000);
    }

    /** Saves a new server as JavaScript does and returns the id it was given. */
    static long add(JsHost js, String name, String type, String ipOrUrl, int port) throws Exception {
        // The id is left out so the module assigns one. Port and creationDate are strings,
        // acceptedHttpCodes an array.
        String json = "{\"serverDisplayName\":\"" + name + "\",\"creationDate\":\"today\",\"ipOrUrl\":\"" + ipOrUrl
                + "\",\"type\":\"" + type + "\",\"connectionStatus\":\"UNKNOWN\",\"serverPort\":\"" + port
                + "\",\"httpMethod\":\"GET\",\"httpProtocol\":\"HTTP\",\"acceptedHttpCodes\":[200],"
                + "\"pingTTL\":64,\"pingPacketSize\":56}";
        js.call("ServerDetailsManagerModule", "save", json, false);
        // The id is found by name in getAll, so names must be unique within a test. The first
        // match wins and none throws.
        JSONArray all = new JSONArray((String) js.call("ServerDetailsManagerModule", "getAll"));
        for (int i = 0; i < all.length(); i++) {
            if (name.equals(all.getJSONObject(i).optString("serverDisplayName"))) {
                return all.getJSONObject(i).getLong("id");
            }
        }
        throw new AssertionError("server " + name + " not saved");
    }

    /** A port on 127.0.0.1 that nothing listens on. */
    static int closedPort() throws IOException {
        // Binds a free port and releases it; nothing listens there afterwards unless another
        // socket takes the same number.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }

    /**
     * Matches on id and throws AssertionError if no server has it.
     */
    static JSONObject server(JsHost js, long id) throws Exception {
        JSONArray all = new JSONArray((String) js.call("ServerDetailsManagerModule", "getAll"));
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getLong("id") == id) {
                return all.getJSONObject(i);
            }
        }
        throw new AssertionError("no server " + id);
    }

    static JSONArray logs(JsHost js, long id) throws Exception {
        // The id is narrowed to int for the module call.
        return new JSONArray((String) js.call("LogManagerModule", "getLogsbyServerDetailsId", (int) id));
    }

    /** Waits for the first Log row of the server and returns it. */
    static JSONObject awaitLog(JsHost js, long id) throws Exception {
        // A count of 0 means at least one row, within 30 s. Row 0 is the oldest, the first check.
        awaitLogsBeyond(js, id, 0, 30000);
        return logs(js, id).getJSONObject(0);
    }

    /** Waits until the server has more than count Log rows. */
    static void awaitLogsBeyond(JsHost js, long id, int count, long timeoutMillis) {
        JsHost.await("more than " + count + " logs of server " + id, () -> {
            try {
                // Exceptions become AssertionError so the condition can run inside await.
                return logs(js, id).length() > count;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, timeoutMillis);
    }

    /** The JSON an event carried under key (logData or serverDetailsJson) for this server. */
    static List<JSONObject> eventJson(JsHost js, String event, String key, String idField, long id)
            throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        // Events lacking the key are skipped, such as a serverDetailsUpdate carrying only
        // serverDetailsIdMonitoringInProgress. Matches keep the order of js.events.
        for (com.facebook.react.bridge.ReactContext.JSEvent e : js.events(event)) {
            if (e.params.hasKey(key)) {
                JSONObject json = new JSONObject(e.params.getString(key));
                if (json.getLong(idField) == id) {
                    found.add(json);
                }
            }
        }
        return found;
    }

    static boolean sentInProgress(JsHost js, long id) {
        for (com.facebook.react.bridge.ReactContext.JSEvent e : js.events("serverDetailsUpdate")) {
            // The id is compared as a string because the event carries it as one.
            if (String.valueOf(id).equals(e.params.getString("serverDetailsIdMonitoringInProgress"))) {
                return true;
            }
        }
        return false;
    }

    /** An HttpServer on 127.0.0.1 that counts the requests of each path. */
    static final class Web implements AutoCloseable {
        private final HttpServer server;
        /**
         * A cached pool gives each request its own thread, so a request held at its gate doesn't
         * block requests to other paths.
         */
        private final ExecutorService executor = Executors.newCachedThreadPool();
        private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();

        Web() throws IOException {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.setExecutor(executor);
            server.start();
        }

        /** Answers code on path, after gate opens when there is one. */
        Web answer(String path, int code, CountDownLatch gate) {
            // The counter exists from registration on, so hits(path) reads 0 before any request.
            AtomicInteger count = hits.computeIfAbsent(path, p -> new AtomicInteger());
            server.createContext(path, exchange -> {
                // Counted before the gate, so a test sees the request while its answer is still
                // held.
                count.incrementAndGet();
                try {
                    if (gate != null) {
                        // Waits at most 30 s and then answers even if the gate never opened.
                        gate.await(30, TimeUnit.SECONDS);
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and still answers.
                    Thread.currentThread().interrupt();
                }
                // -1 sends no body, only the status code.
                exchange.sendResponseHeaders(code, -1);
                exchange.close();
            });
            return this;
        }

        String url(String path) {
            // No scheme, because servers are saved with httpProtocol separately.
            return "127.0.0.1:" + server.getAddress().getPort() + path;
        }

        int hits(String path) {
            return hits.get(path).get();
        }

        @Override
        public void close() {
            // Stops at once, and shutdownNow interrupts handler threads still held at a gate.
            server.stop(0);
            executor.shutdownNow();
        }
    }
}
