/*
 * Runs real ping processes through PingModule and reads the EventReminder events it sends. Replies
 * stream in as lines, stopPing brings the summary, and an unknown host comes back as one error
 * event. Live pings are found among this JVM's child processes, and the @After hook force-kills
 * any that remain so they cannot outlast a test.
 */
package com.zalvotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.ReactContext;
import com.zalvotra.pingtool.PingUtil;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

// PingUtil keeps the pid of every ping it started until stopPing: the stopping test goes first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class PingModuleTest {

    /**
     * A process counts as a ping when its command line contains "ping"; an unavailable command
     * line counts as not.
     */
    static boolean isPing(ProcessHandle p) {
        return p.info().commandLine().orElse("").contains("ping");
    }

    /** Live ping processes this JVM started. */
    static Set<Long> pingChildren() {
        return ProcessHandle.current().children()
                .filter(p -> p.isAlive() && isPing(p))
                .map(ProcessHandle::pid).collect(Collectors.toSet());
    }

    static boolean anyLine(JsHost js, String text) {
        return js.events("EventReminder").stream()
                .anyMatch(e -> e.params.getString("pingResult").contains(text));
    }

    @After
    public void endPings() {
        ProcessHandle.current().children().filter(PingModuleTest::isPing)
                .forEach(ProcessHandle::destroyForcibly);
    }

    @Test
    public void pingStreamsRepliesAndStopBringsSummary() throws Exception {
        JsHost js = JsHost.start();
        js.call("PingModule", "executePing", "127.0.0.1", "56");
        JsHost.await("two replies", () -> js.events("EventReminder").stream()
                .filter(e -> e.params.getString("pingResult").contains("bytes from")).count() >= 2, 30000);
        // Reply events carry no isError key.
        assertTrue(js.events("EventReminder").stream().allMatch(e -> e.params.getString("isError") == null));

        // stopPing runs "kill -INT <pid>" for every pid PingUtil stored: go on only when each is a
        // live ping child of this JVM (a -1 would signal every process).
        Field field = PingUtil.class.getDeclaredField("pidsList");
        field.setAccessible(true);
        // pidsList is a private static field of PingUtil, so it is read by reflection.
        List<?> stored = (List<?>) field.get(null);
        Set<Long> children = pingChildren();
        assertFalse(stored.isEmpty());
        for (Object pid : stored) {
            assertTrue("pid " + pid + " not in " + children, children.contains(((Number) pid).longValue()));
        }

        js.call("PingModule", "stopPing");
        // The summary lines arrive after the interrupt: the packet counts, then the rtt line
        // checked next.
        JsHost.await("summary", () -> anyLine(js, "packets transmitted"), 30000);
        assertTrue(anyLine(js, "rtt min/avg/max/mdev"));
        // Waits until no ping child is alive, so the @After cleanup has nothing left to kill.
        JsHost.await("ping ended", () -> pingChildren().isEmpty(), 30000);
    }

    @Test
    public void unknownHostComesBackAsError() throws Exception {
        JsHost js = JsHost.start();
        js.call("PingModule", "executePing", "nohost.invalid", "56");
        List<ReactContext.JSEvent> events = js.awaitEvents("EventReminder", 1, 30000);
        // The first event flags the error with the string "true" and names the host.
        assertEquals("true", events.get(0).params.getString("isError"));
        assertTrue(events.get(0).params.getString("pingResult").contains("nohost.invalid"));
        assertFalse(anyLine(js, "bytes from"));
    }
}
