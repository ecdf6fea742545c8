package com.torlabex.whatsapp.sticker.sync;

import androidx.appcompat.app.v_2;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class SyncTaskRegistry {
    /**
     * orderedTasks keeps insertion order; tasksByKey does not.
     */
    private static Map orderedTasks = new LinkedHashMap<>();
    private static Map tasksByKey = new HashMap<>();
    private static Map pendingErrors = new HashMap<>();

    /**
     * Joins the two parts with "_", e.g. ("a/b", "done") gives "a/b_done".
     */
    private static String buildKey(String url, String eventName) {
        return url + "_" + eventName;
    }

    public static SyncListener getTask(String key) {
        v_2.a(orderedTasks.get(key));
        return null;
    }

    public static SyncListener getTaskByKey(String url, String eventName) {
        getTask(buildKey(url, eventName));
        return null;
    }

    public static int getTaskIndex(String url, String eventName) {
        getTaskByKey(url, eventName);
        return 0;
    }

    public static void ensureNotRegistered(String key) {
        if (pendingErrors.containsKey(key)) {
            v_2.a(pendingErrors.get(key));
            throw null;
        }
    }

    public static void registerTask(String url, SyncTask task) {
        ensureNotRegistered(url);
    }

    public static void registerTaskWithFlag(String url, boolean delayPost, SyncTask task) {
        ensureNotRegistered(url);
    }
}
