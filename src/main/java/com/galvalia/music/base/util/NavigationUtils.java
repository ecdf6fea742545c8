package com.galvalia.music.base.util;

import android.content.Context;
import android.content.Intent;

import com.dalmelia.lib.uitls.ThreadUtils;
import com.torlabex.whatsapp.sticker.base.BaseConstants;

/**
 * Opens the app's own source screens by their actions: the settings, the music library and the
 * video site.
 */
public class NavigationUtils {

    private static void open(Context context, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        ThreadUtils.startActivitySafely(context, intent);
    }

    public static void openSourceSettings(Context context) {
        open(context, BaseConstants.getSettingsAction());
    }

    public static void openMusicSource(Context context) {
        open(context, BaseConstants.getMusicAction());
    }

    public static void openVideoSource(Context context) {
        open(context, BaseConstants.getVideoAppAction());
    }
}
