package com.torlabex.whatsapp.sticker.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands large objects (lists of items) from one screen to the next, which an Intent cannot carry.
 */
public class DataHolder {
    private static final DataHolder instance = new DataHolder();
    private final Map<String, Object> data = new ConcurrentHashMap<>();

    public static DataHolder getInstance() {
        return instance;
    }

    public void put(String key, Object value) {
        if (value == null) {
            data.remove(key);
        } else {
            data.put(key, value);
        }
    }

    public Object get(String key) {
        return data.get(key);
    }
}
