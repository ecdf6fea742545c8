package com.galvalia.music.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dalmelia.lib.uitls.ThreadUtils;
import com.galvalia.music.base.ui.ImportPlaylistActivity;
import com.torlabex.whatsapp.sticker.base.BaseConstants;

import api.ApiUrls;

/**
 * The playlist import: its screen, the hand-over of a link or source app to the app's import
 * screen, and the import's guide and feedback pages.
 */
public class ImportHelper {

    private static void startAction(Context context, Intent intent) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(context.getPackageName());
        ThreadUtils.startActivitySafely(context, intent);
    }

    public static void startImport(Context context) {
        ThreadUtils.startActivitySafely(context, new Intent(context, ImportPlaylistActivity.class));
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
        startAction(activity, new Intent(BaseConstants.getFeedbackAction()));
    }
}
