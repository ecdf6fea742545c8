/*
 * Abstract base that implements ShareListener and adds no members of its own.
 */
package com.torlabex.whatsapp.sticker.share;

public abstract class AbstractShareListener implements ShareListener {
}
