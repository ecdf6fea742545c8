/*
 * Static registry of SyncListener tasks keyed by string. Registration fills an insertion-ordered
 * map and a hash map, and lookups and index queries read the ordered one.
 */
package com.torlabex.whatsapp.sticker.sync;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class SyncTaskRegistry {
    private static Map orderedTasks = new LinkedHashMap<>();
    private static Map tasksByKey = new HashMap<>();
    private static Map pendingErrors = new HashMap<>();

    private static String buildKey(String url, String eventName) {
        return url + "_" + eventName;
    }

    public static SyncListener getTask(String key) {
        return (SyncListener) orderedTasks.get(key);
    }

    /**
     * Looks up the key "url_eventName", so it finds a task only if that combined string was the
     * url given to registerTask. For example, ("feed", "open") reads the key "feed_open".
     */
    public static SyncListener getTaskByKey(String url, String eventName) {
        return getTask(buildKey(url, eventName));
    }

    /**
     * The position of the task registered under url_eventName in registration order, or -1.
     */
    public static int getTaskIndex(String url, String eventName) {
        String key = buildKey(url, eventName);
        int index = 0;
        for (Object registered : orderedTasks.keySet()) {
            if (key.equals(registered)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    public static void ensureNotRegistered(String key) {
        if (pendingErrors.containsKey(key)) {
            throw (RuntimeException) pendingErrors.get(key);
        }
    }

    /**
     * Registering a url that is already present replaces its task but keeps the key's original
     * position in the ordered map.
     */
    public static void registerTask(String url, SyncListener task) {
        ensureNotRegistered(url);
        orderedTasks.put(url, task);
        tasksByKey.put(url, task);
    }

    public static void registerTaskWithFlag(String url, boolean delayPost, SyncListener task) {
        registerTask(url, task);
    }
}
