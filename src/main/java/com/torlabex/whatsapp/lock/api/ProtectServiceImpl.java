package com.torlabex.whatsapp.lock.api;

import android.content.Context;

import com.torlabex.whatsapp.sticker.api.IProtectService;

/**
 * The messenger tools service. The sticker, status and cleaner screens are not part of this build,
 * so the tools report themselves unsupported: the home tile that asks isSupport() stays hidden and
 * nothing opens them.
 */
public class ProtectServiceImpl implements IProtectService {
    @Override
    public boolean isSupport() {
        return false;
    }

    @Override
    public void switchStickerActivity(Context context) {
    }

    @Override
    public void openStatusActivity(Context context) {
    }

    @Override
    public void openCleanActivity(Context context) {
    }
}
