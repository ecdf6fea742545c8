/*
 * Holds objects in one static in-memory map keyed by string. A null or empty key is ignored by put
 * and makes remove return null, and remove takes the entry out, so a stored value can be fetched
 * only once.
 */
package com.torlabex.whatsapp.sticker.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class ObjectCache {
    private static Map objects = new HashMap();

    public static Object removeCachedObject(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return objects.remove(key);
    }

    public static void putCachedObject(String key, Object value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        objects.put(key, value);
    }
}
