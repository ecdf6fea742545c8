package com.torlabex.whatsapp.sticker.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.torlabex.whatsapp.sticker.base.Framework;

public class ContactUtils {
    /** Opens the contact (feedback) intent; nothing happens when no app takes it. */
    public static void sendContact(Intent intent) {
        if (intent == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            Framework.getContext().startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
