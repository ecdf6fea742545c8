package com.torlabex.whatsapp.sticker.ui.adapter;

import java.io.Serializable;

/**
 * An item the photo preview screen can show; it travels as the "currentItem" extra.
 */
public interface IPhotoPreviewItem extends Serializable {
}
