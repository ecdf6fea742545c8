/*
 * Keeps a process-wide list of share listeners in a CopyOnWriteArrayList, so adds can run while
 * other threads iterate the list. A listener added twice appears twice.
 */
package com.torlabex.whatsapp.sticker.share;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ShareListenerRegistry {
    private static final List<ShareListener> listeners = new CopyOnWriteArrayList<>();

    public static void addListener(ShareListener listener) {
        listeners.add(listener);
    }
}
