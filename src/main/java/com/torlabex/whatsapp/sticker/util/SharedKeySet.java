/*
 * Keeps a set of strings persisted through CacheManager under "key_shared_key_set". Each add loads
 * the whole set, adds the key and saves the set again, and containsSharedKey checks the freshly
 * loaded set.
 */
package com.torlabex.whatsapp.sticker.util;

import android.text.TextUtils;

import com.google.android.gms.common.util.CollectionUtils;
import com.dalmelia.lib.uitls.CacheManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class SharedKeySet {
    private static List pendingItems = new ArrayList();

    public static void addSharedKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // A set that was never saved loads as null and starts empty; adding a key already present
        // leaves the set unchanged but still saves it.
        Set<String> keySet = loadKeySet();
        if (keySet == null) {
            keySet = new HashSet<>();
        }
        keySet.add(key);
        saveKeySet(keySet);
    }

    public static boolean containsSharedKey(String key) {
        Set<String> keySet = loadKeySet();
        // A missing or empty set answers false without a lookup.
        return !CollectionUtils.isEmpty(keySet) && keySet.contains(key);
    }

    private static void saveKeySet(Set set) {
        CacheManager.getInstance().putObject("key_shared_key_set", (HashSet<String>) set);
    }

    private static Set loadKeySet() {
        return (Set) CacheManager.getInstance().getObject("key_shared_key_set", Set.class, new Class[]{String.class});
    }
}
