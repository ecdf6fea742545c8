package com.galvalia.music.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.util.ActivityUtils;
import com.dalmelia.lib.uitls.ThreadUtils;

import api.ApiUrls;

/**
 * Entry points of the playlist import screen, the hand-over of a link or source app to the app's
 * import screen, and the import's guide and feedback pages.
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

    private static void startAction(Context context, Intent intent) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(context.getPackageName());
        ThreadUtils.startActivitySafely(context, intent);
    }

    public static void importFromUrl(Context context, String url) {
        Intent intent = new Intent(BaseConstants.getPlaylistImportAction());
        intent.putExtra("url", url);
        startAction(context, intent);
    }

    public static void openTutorial(Activity activity) {
        Intent intent = new Intent(BaseConstants.getWebViewAction());
        intent.putExtra("url", ApiUrls.getGuideUrl());
        startAction(activity, intent);
    }

    public static void openFeedback(Activity activity) {
        ActivityUtils.openFeedback(activity);
    }
}
