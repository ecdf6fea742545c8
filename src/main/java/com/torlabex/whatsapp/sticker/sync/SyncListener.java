/*
 * Marker interface with no methods; SyncTaskRegistry stores and returns tasks of this type.
 */
package com.torlabex.whatsapp.sticker.sync;

public interface SyncListener {
}
