// Stand-in for React Native's com.facebook.react.bridge.ReactContext, with the host's part: the
// native module registry, JS module calls kept as events, and calls of @ReactMethod methods the
// way JavaScript makes them (on the "mqt_native_modules" thread). A ThemedReactContext shares all
// of it with its ReactApplicationContext.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReactContext extends ContextWrapper {

    /** One call of a JavaScript module method, as JavaScript would receive it. */
    public static final class JSEvent {
        public final String module;
        public final String name;
        public final Integer viewTag;
        public final WritableMap params;

        public JSEvent(String module, String name, Integer viewTag, WritableMap params) {
            this.module = module;
            this.name = name;
            this.viewTag = viewTag;
            this.params = params;
        }

        @Override
        public String toString() {
            return module + "." + name + (viewTag != null ? "[" + viewTag + "]" : "") + " " + params;
        }
    }

    /** How a rejected Promise completes the future of callNativeMethod. */
    public static final class PromiseRejectedException extends RuntimeException {
        public final String code;

        public PromiseRejectedException(String code, String message, Throwable cause) {
            super(code + ": " + message, cause);
            this.code = code;
        }
    }

    private final ReactContext owner;
    private final List<JSEvent> jsEvents;
    private final Map<String, NativeModule> nativeModules;
    private ExecutorService nativeModulesThread;
    private volatile Activity currentActivity;

    public ReactContext(Context base) {
        this(base, null);
    }

    protected ReactContext(Context base, ReactContext owner) {
        super(base);
        this.owner = owner != null ? owner : this;
        this.jsEvents = owner != null ? null : new ArrayList<>();
        this.nativeModules = owner != null ? null : new LinkedHashMap<>();
    }

    public Activity getCurrentActivity() {
        return owner.currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        owner.currentActivity = activity;
    }

    public void runOnUiQueueThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void registerNativeModule(NativeModule module) {
        synchronized (owner.nativeModules) {
            if (owner.nativeModules.containsKey(module.getName())) {
                throw new IllegalStateException("Native module " + module.getName()
                        + " tried to override " + owner.nativeModules.get(module.getName()).getClass().getName());
            }
            owner.nativeModules.put(module.getName(), module);
        }
    }

    public NativeModule getNativeModule(String name) {
        synchronized (owner.nativeModules) {
            return owner.nativeModules.get(name);
        }
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
        for (NativeModule module : getNativeModules()) {
            if (moduleInterface.isInstance(module)) {
                return moduleInterface.cast(module);
            }
        }
        return null;
    }

    public Collection<NativeModule> getNativeModules() {
        synchronized (owner.nativeModules) {
            return new ArrayList<>(owner.nativeModules.values());
        }
    }

    /**
     * Calls never reach JavaScript: each is recorded as a JSEvent on the owner, where React Native
     * would send it to JS.
     */
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        final String module = jsInterface.getSimpleName();
        Object proxy = Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                (self, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        switch (method.getName()) {
                            case "equals": return self == args[0];
                            case "hashCode": return System.identityHashCode(self);
                            default: return "JS module " + module;
                        }
                    }
                    // emit keeps its name and WritableMap payload, receiveEvent its view tag, name
                    // and map; other methods keep only their name, arguments dropped.
                    if (method.getName().equals("emit")) {
                        record(new JSEvent(module, (String) args[0], null,
                                args[1] instanceof WritableMap ? (WritableMap) args[1] : null));
                    } else if (method.getName().equals("receiveEvent")) {
                        record(new JSEvent(module, (String) args[1], (Integer) args[0], (WritableMap) args[2]));
                    } else {
                        record(new JSEvent(module, method.getName(), null, null));
                    }
                    return null;
                });
        return jsInterface.cast(proxy);
    }

    private void record(JSEvent event) {
        synchronized (owner.jsEvents) {
            owner.jsEvents.add(event);
            owner.jsEvents.notifyAll();
        }
    }

    /** Every JS module call so far, in order. */
    public List<JSEvent> getJSEvents() {
        synchronized (owner.jsEvents) {
            return new ArrayList<>(owner.jsEvents);
        }
    }

    /** Waits until at least count events with this name were sent, and returns them. */
    public List<JSEvent> waitForJSEvents(String name, int count, long timeoutMillis) {
        // A test hook with no React Native counterpart: each recorded event wakes it, and once the
        // deadline passes it throws AssertionError listing every event name seen.
        long deadline = System.currentTimeMillis() + timeoutMillis;
        synchronized (owner.jsEvents) {
            while (true) {
                List<JSEvent> matching = new ArrayList<>();
                for (JSEvent event : owner.jsEvents) {
                    if (name.equals(event.name)) {
                        matching.add(event);
                    }
                }
                long left = deadline - System.currentTimeMillis();
                if (matching.size() >= count) {
                    return matching;
                }
                if (left <= 0) {
                    List<String> seen = new ArrayList<>();
                    for (JSEvent event : owner.jsEvents) {
                        seen.add(event.name);
                    }
                    throw new AssertionError("Expected " + count + " \"" + name + "\" events within "
                            + timeoutMillis + " ms, got " + matching.size() + "; events seen: " + seen);
                }
                try {
                    owner.jsEvents.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new AssertionError("Interrupted while waiting for \"" + name + "\" events", e);
                }
            }
        }
    }

    private ExecutorService nativeModulesThread() {
        synchronized (owner) {
            if (owner.nativeModulesThread == null) {
                // A daemon thread named like React Native's native modules thread, made on first
                // use and shared via the owner, runs calls one at a time.
                owner.nativeModulesThread = Executors.newSingleThreadExecutor(runnable -> {
                    Thread thread = new Thread(runnable, "mqt_native_modules");
                    thread.setDaemon(true);
                    return thread;
                });
            }
            return owner.nativeModulesThread;
        }
    }

    /**
     * Calls a module's @ReactMethod as JavaScript does: on the native modules thread, with the JS
     * values converted to the parameter types, and a Promise appended when the method takes one.
     */
    public CompletableFuture<Object> callNativeMethod(String moduleName, String methodName, Object... jsArgs) {
        CompletableFuture<Object> future = new CompletableFuture<>();
        // Passing a lone null makes jsArgs a null array, so it is read back as one null JS
        // argument.
        Object[] args = jsArgs != null ? jsArgs : new Object[]{null};
        nativeModulesThread().execute(() -> {
            try {
                NativeModule module = getNativeModule(moduleName);
                if (module == null) {
                    throw new IllegalArgumentException("No native module named " + moduleName);
                }
                Method method = null;
                for (Method candidate : module.getClass().getMethods()) {
                    if (candidate.getName().equals(methodName) && candidate.isAnnotationPresent(ReactMethod.class)) {
                        method = candidate;
                        break;
                    }
                }
                if (method == null) {
                    throw new IllegalArgumentException("No @ReactMethod " + moduleName + "." + methodName);
                }
                Class<?>[] types = method.getParameterTypes();
                boolean takesPromise = types.length > 0 && types[types.length - 1] == Promise.class;
                // Example: a method (String, int, Promise) expects 2 JS values, and the Promise is
                // added as the third Java argument.
                int jsCount = takesPromise ? types.length - 1 : types.length;
                if (args.length != jsCount) {
                    throw new IllegalArgumentException(moduleName + "." + methodName + " got " + args.length
                            + " arguments, expected " + jsCount);
                }
                Object[] javaArgs = new Object[types.length];
                for (int i = 0; i < jsCount; i++) {
                    javaArgs[i] = fromJS(types[i], args[i], moduleName + "." + methodName + " argument " + i);
                }
                if (takesPromise) {
                    javaArgs[jsCount] = new Promise() {
                        @Override
                        public void resolve(Object value) {
                            future.complete(value);
                        }

                        @Override
                        public void reject(String code, String message) {
                            future.completeExceptionally(new PromiseRejectedException(code, message, null));
                        }

                        @Override
                        public void reject(String code, Throwable throwable) {
                            future.completeExceptionally(new PromiseRejectedException(code,
                                    throwable != null ? throwable.getMessage() : null, throwable));
                        }
                    };
                }
                Object result;
                try {
                    result = method.invoke(module, javaArgs);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                // A Promise method completes the future only through resolve or reject; void
                // methods complete it with null.
                if (!takesPromise) {
                    future.complete(result);
                }
            } catch (Throwable t) {
                future.completeExceptionally(t);
            }
        });
        return future;
    }

    private static Object fromJS(Class<?> type, Object value, String where) {
        // Example: 2.9 for an int becomes 2; null fits any non-primitive type; other values must
        // already have the parameter's type, so "3" is not parsed.
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == int.class || type == Integer.class) {
                return number.intValue();
            }
            if (type == double.class || type == Double.class) {
                return number.doubleValue();
            }
            if (type == float.class || type == Float.class) {
                return number.floatValue();
            }
        }
        if (value instanceof Boolean && (type == boolean.class || type == Boolean.class)) {
            return value;
        }
        if (value == null ? !type.isPrimitive() : type.isInstance(value)) {
            return value;
        }
        throw new IllegalArgumentException(where + ": cannot pass " + value + " as " + type.getSimpleName());
    }
}
