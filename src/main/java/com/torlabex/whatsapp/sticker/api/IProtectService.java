package com.torlabex.whatsapp.sticker.api;

import android.content.Context;

/**
 * The messenger tools (stickers, status saver, cleaner); registered as
 * Framework.ServiceType.PROTECT and read through Framework.getWhatsAppHelper().
 */
public interface IProtectService {
    boolean isSupport();

    void switchStickerActivity(Context context);

    void openStatusActivity(Context context);

    void openCleanActivity(Context context);
}
