/*
 * Maps player event codes to MediaPlayer actions, leaving fullscreen, showing download choices or
 * enqueueing a download. Every event goes through the PlayerEventListener base first. Codes the
 * switch does not list reach only the base.
 */
package com.torlabex.download.engine.player;

import app.res.ids.CommonStringIds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.ui.dialog.CloseOnlyDialog;

import com.kk.taurus.playerbase.player.YoutubeMediaPlayer;
import com.torlabex.download.engine.model.DownloadItem;
import com.torlabex.download.engine.model.MediaFormat;
import com.torlabex.download.engine.model.SourceInfo;
import com.torlabex.download.engine.util.DownloadManager;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityUtils;

import playback.PlayerEventData;
import playback.PlayerEventListener;

import toast.ToastUtils;

class PlayerEventHandler extends PlayerEventListener {

    @Override
    public void onPlayerEvent(Object playerData, int eventCode, Bundle bundle) {
        // playerData must be a PlayerEventData; any other type throws ClassCastException.
        handleEvent((PlayerEventData) playerData, eventCode, bundle);
    }

    public void handleEvent(PlayerEventData data, int eventCode, Bundle bundle) {
        // The base handler runs before the switch for every code.
        super.onPlayerEvent(data, eventCode, bundle);
        switch (eventCode) {
            case -100:
                exitFullscreen();
                break;
            case -101:
                MediaPlayer.getInstance().stopAndClear();
                break;
            case -102:
                MediaPlayer.getInstance().releaseWindows();
                break;
            case -104:
                MediaPlayer.getInstance().openPlayerActivity(ActivityUtils.resolveContext(Framework.getContext()), true);
                break;
            case -105:
                MediaPlayer.getInstance().playMusicMode();
                break;
            case -106:
                showDownloadSelect();
                break;
            case -107:
                // bundle must be non-null for this code, and the format is null if the key is
                // absent.
                MediaFormat mediaFormat = (MediaFormat) bundle.getSerializable("mediaFormat");
                downloadFormat(Framework.getContext(), mediaFormat);
                break;
            case -111:
                MediaPlayer.getInstance().stopForSwitch();
                break;
            case -660011:
                MediaPlayer.getInstance().reloadCurrent();
                break;
        }
    }

    /**
     * Shows an error toast when there is no source info. Shows a close-only dialog for YouTube
     * sources when the config disallows their download. Otherwise it enqueues a DownloadItem and
     * confirms with a success toast.
     */
    private void downloadFormat(Context context, MediaFormat mediaFormat) {
        SourceInfo sourceInfo = MediaPlayer.getInstance().getSourceInfo();
        if (sourceInfo == null) {
            ToastUtils.error(Framework.getContext(), CommonStringIds.no_source_info).show();
            return;
        }

        if (sourceInfo.isYoutubeSite() && !Framework.getConfig().isYTBDownloadSupport()) {
            new CloseOnlyDialog(ActivityUtils.resolveContext(context)).show();
            return;
        }

        DownloadItem item = new DownloadItem(sourceInfo, mediaFormat);
        DownloadManager.getInstance().enqueueTask(Framework.getContext(), item, null);
        ToastUtils.success(context, CommonStringIds.download_task_added).show();
    }

    private void exitFullscreen() {
        Context context = ActivityUtils.resolveContext(Framework.getContext());
        // Finishes the resolved context only when it is an Activity.
        if (context != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.finish();
        }

        // The exit time is recorded only when a YouTube video is still playing.
        if (MediaPlayer.getInstance().isYoutubeVideo() && MediaPlayer.getInstance().isPlaying()) {
            YoutubeMediaPlayer.get().setExitFullscreenTimestamp(System.currentTimeMillis());
        }
    }

    private void showDownloadSelect() {
        Intent intent = new Intent();
        // Carries the current source info, which may be null, in a broadcast limited to this app's
        // package.
        intent.putExtra("sourceInfo", MediaPlayer.getInstance().getSourceInfo());
        intent.setAction("com.torlabex.fb.download.action.show.download.select");
        intent.setPackage(Framework.getContext().getPackageName());
        Framework.getContext().sendBroadcast(intent);
    }
}
