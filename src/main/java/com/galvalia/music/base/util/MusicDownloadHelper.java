/*
 * Hands music off for downloading in one of two ways: it opens the source page for one track
 * behind a loading dialog, or it sends a JSON list of items to another app through an intent.
 * startDownload and sendMusicItemsToApp are the entry points, and both return early when
 * UrlValidator.isSupported is false. For a single track, the dialog is shown on the UI thread,
 * MusicDownloader.openSourcePage runs on a TaskExecutor worker, and the dialog is dismissed back
 * on the UI thread.
 */
package com.galvalia.music.base.util;

import app.dialog2.TrackActionDialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.model.Resolution;
import com.torlabex.download.engine.ui.VideoAppInstallGuideActivity;
import com.torlabex.download.engine.util.MusicDownloader;
import com.torlabex.download.engine.util.UrlValidator;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityUtils;
import com.torlabex.whatsapp.sticker.util.StringHelper;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.List;

import dialog.LoadingDialog;
import appstrings.StringIds;
import toast.ToastUtils;

public abstract class MusicDownloadHelper {
    /**
     * Builds the action from the custom package when one is set, and from this app's own package
     * otherwise. sendMusicItemsToApp opens the install guide when the result is empty.
     */
    private static String getIntentAction(Context context) {
        String customPackage = StringHelper.getCustomPackage(context);
        if (!TextUtils.isEmpty(customPackage)) {
            return BaseConstants.getDownloadAction(customPackage);
        }
        return BaseConstants.getDownloadAction(context.getPackageName());
    }

    /**
     * The dialog is created on the caller's thread but shown through runOnUiThread, because the
     * download runs on a worker; downloadTrack later dismisses this same instance.
     */
    private static void downloadWithDialog(Context context, MusicItemInfo musicInfo, boolean isAutoDownload) {
        LoadingDialog dialog = new LoadingDialog(ActivityUtils.resolveContext(context));
        ThreadUtils.runOnUiThread(() -> {
            showDialog(dialog);
        });
        TaskExecutor.execute(() -> {
            downloadTrack(context, musicInfo, isAutoDownload, dialog);
        }, true);
    }

    public static boolean isDownloaded(Context context, MusicItemInfo musicItemInfo) {
        // A row counts only if it has the same track, a positive device media id and a non-null
        // file path. The track is bound as an argument rather than concatenated into the
        // selection.
        String selection = "track" + "=? AND " +
                "device_media_id" + ">0 AND " +
                "file_path" + " is not null";
        List<MusicItemInfo> infoList = MusicDbHelper.getMusicItems(context, selection, new String[]{musicItemInfo.getTrack()});
        return !CollectionUtils.isEmpty(infoList);
    }

    private static void openInstallGuide(Context context) {
        Intent intent = new Intent(context, VideoAppInstallGuideActivity.class);
        if (StringHelper.shouldUpdate(context)) {
            intent.putExtra("shouldUpdate", true);
        }
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so the
        // flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static void showDialog(LoadingDialog loadingDialog) {
        loadingDialog.show();
    }

    private static void dismissDialog(LoadingDialog loadingDialog) {
        loadingDialog.dismiss();
    }

    /**
     * Runs on the worker thread, and the dismiss is posted only after openSourcePage returns, so
     * the dialog stays up for the whole call.
     */
    private static void downloadTrack(Context context, MusicItemInfo musicInfo, boolean isAutoDownload, LoadingDialog loadingDialog) {
        MusicDownloader.openSourcePage(context, musicInfo, isAutoDownload);
        ThreadUtils.runOnUiThread(() -> {
            dismissDialog(loadingDialog);
        });
    }

    private static void onDownloadConfirmed(Context context, MusicItemInfo musicInfo, boolean isAutoDownload) {
        downloadWithDialog(context, musicInfo, isAutoDownload);
    }

    public static void startDownload(Context context, MusicItemInfo musicInfo, boolean isAutoDownload) {
        if (!UrlValidator.isSupported(context)) {
            return;
        }
        // An already downloaded track goes through TrackActionDialog first, and the download
        // starts only when its listener fires.
        if (isDownloaded(context, musicInfo)) {
            TrackActionDialog dialog = new TrackActionDialog(context, musicInfo);
            dialog.setListener(() -> onDownloadConfirmed(context, musicInfo, isAutoDownload));
            dialog.show();
            return;
        }
        downloadWithDialog(context, musicInfo, isAutoDownload);
    }

    public static void sendMusicItemsToApp(Context context, List<MusicItemInfo> musicItems, Resolution resolution) {
        if (CollectionUtils.isEmpty(musicItems)) {
            return;
        }
        if (!UrlValidator.isSupported(context)) {
            return;
        }
        if (TextUtils.isEmpty(getIntentAction(context))) {
            openInstallGuide(context);
            return;
        }
        // Only fields marked with Gson's @Expose are written, so a new MusicItemInfo field is left
        // out of the payload unless it is annotated.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String jsonContent = gson.toJson(musicItems);

        Intent intent = new Intent();
        intent.setAction(getIntentAction(context));
        intent.putExtra("musicItemInfoList", jsonContent);
        intent.putExtra("resolution", resolution.getIntValue());
        // NEW_TASK is set because the context may not be an Activity. The package limits delivery
        // to the app that owns the action.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Makes the same package choice as getIntentAction, but the fallback is Framework's
        // context package rather than the passed context's.
        String customPackage = StringHelper.getCustomPackage(context);
        intent.setPackage(TextUtils.isEmpty(customPackage) ? Framework.getContext().getPackageName() : customPackage);

        // Any failure to start the activity, such as no matching component, shows the install-app
        // toast instead of propagating.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.makeText(Framework.getContext(), StringIds.installAppTip).show();
        }
    }
}
