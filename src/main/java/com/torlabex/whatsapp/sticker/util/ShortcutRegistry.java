/*
 * Collects ShortcutInfo objects in a public static list that other code reads directly;
 * addShortcut appends without checking for duplicates or null.
 */
package com.torlabex.whatsapp.sticker.util;

import android.content.pm.ShortcutInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class ShortcutRegistry {
    public static List shortcuts = new ArrayList();

    public static void addShortcut(ShortcutInfo shortcutInfo) {
        shortcuts.add(shortcutInfo);
    }
}
