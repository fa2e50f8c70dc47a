package com.zalvotra;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BooleanSupplier;

/**
 * The JavaScript side of the tests: reaches the native modules through MainApplication's
 * ReactNativeHost, calls them as React Native does (off the main thread) and reads the events
 * they send. While it waits, it runs the main looper, as Android would.
 */
public final class JsHost {

    public final ReactApplicationContext context;

    private JsHost(ReactApplicationContext context) {
        this.context = context;
    }

    /** React Native's start without a screen: the host's packages become modules. */
    public static JsHost start() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        return new JsHost(app.getReactNativeHost().getReactInstanceManager().createReactContext());
    }

    /** The launcher activity started by Android; it starts React Native and billing. */
    public static JsHost startMainActivity() {
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        return new JsHost(app.getReactNativeHost().getReactInstanceManager().getCurrentReactContext());
    }

    /** Calls a @ReactMethod and returns what its promise resolved (null for void methods). */
    public Object call(String module, String method, Object... args) throws Exception {
        CompletableFuture<Object> future = context.callNativeMethod(module, method, args);
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            try {
                return future.get(20, TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw new AssertionError(module + "." + method + " did not answer");
                }
            } catch (ExecutionException e) {
                throw (Exception) e.getCause();
            }
        }
    }

    public List<ReactContext.JSEvent> events(String name) {
        List<ReactContext.JSEvent> matching = new ArrayList<>();
        for (ReactContext.JSEvent event : context.getJSEvents()) {
            if (event.name.equals(name)) {
                matching.add(event);
            }
        }
        return matching;
    }

    public List<ReactContext.JSEvent> awaitEvents(String name, int count, long timeoutMillis) {
        await(name + " x" + count, () -> events(name).size() >= count, timeoutMillis);
        return events(name);
    }

    public static void await(String what, BooleanSupplier condition, long timeoutMillis) {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("Timed out waiting for " + what);
            }
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
