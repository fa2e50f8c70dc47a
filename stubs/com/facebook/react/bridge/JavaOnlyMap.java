// Stand-in for React Native's com.facebook.react.bridge.JavaOnlyMap: a WritableMap over a
// LinkedHashMap.
package com.facebook.react.bridge;

import java.util.HashMap;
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
    public synchronized boolean getBoolean(String name) {
        return (Boolean) values.get(name);
    }

    @Override
    public synchronized int getInt(String name) {
        return ((Number) values.get(name)).intValue();
    }

    @Override
    public synchronized double getDouble(String name) {
        return ((Number) values.get(name)).doubleValue();
    }

    @Override
    public synchronized HashMap<String, Object> toHashMap() {
        return new HashMap<>(values);
    }

    @Override
    public synchronized void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public synchronized void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    @Override
    public synchronized void putInt(String key, int value) {
        values.put(key, value);
    }

    @Override
    public synchronized void putDouble(String key, double value) {
        values.put(key, value);
    }

    @Override
    public synchronized void putNull(String key) {
        values.put(key, null);
    }

    @Override
    public synchronized String toString() {
        return values.toString();
    }
}
