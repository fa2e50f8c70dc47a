// Stand-in for React Native's com.facebook.react.bridge.JavaOnlyMap: a WritableMap over a
// LinkedHashMap.
package com.facebook.react.bridge;

import java.util.LinkedHashMap;
import java.util.Map;

public class JavaOnlyMap implements WritableMap {
    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public synchronized boolean hasKey(String name) {
        return values.containsKey(name);
    }

    @Override
    public synchronized String getString(String name) {
        return (String) values.get(name);
    }

    @Override
    public synchronized void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public synchronized String toString() {
        return values.toString();
    }
}
