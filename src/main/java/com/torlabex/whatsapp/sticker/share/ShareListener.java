/*
 * Marker interface with no methods, which AbstractShareListener implements and
 * ShareListenerRegistry stores.
 */
package com.torlabex.whatsapp.sticker.share;

public interface ShareListener {
}
