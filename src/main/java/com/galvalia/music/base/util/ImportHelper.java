package com.galvalia.music.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.torlabex.whatsapp.sticker.util.ActivityUtils;
import com.dalmelia.lib.uitls.ThreadUtils;

/**
 * Entry points of the playlist import screen.
 */
public abstract class ImportHelper {

    /** Opens the screen that takes a playlist link (ImportPlaylistActivity). */
    public static void startImport(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.galvalia.music.base.ui.ImportPlaylistActivity");
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ThreadUtils.startActivitySafely(context, intent);
    }

    public static void openFeedback(Activity activity) {
        ActivityUtils.openFeedback(activity);
    }
}
