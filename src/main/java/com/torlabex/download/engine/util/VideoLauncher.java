/*
 * Starts playback of a database item or of a pasted URL. launchVideoPlayer first checks for a
 * required offline upgrade or a forced update. If either applies, it opens that flow and finishes
 * the calling activity instead of playing. Otherwise it hands the item to the shared MediaPlayer
 * as video. openUrlWithOptions builds an item from the id extracted from a URL, prefers a stored
 * match from the database, and passes that item with optional extras to PlayerUtils.
 */
package com.torlabex.download.engine.util;

import app.res.ids.CommonStringIds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.whatsapp.sticker.util.ActivityUtils;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.library.base.update.OfflineUpgradeActivity;
import com.dalmelia.library.base.update.MarketUtils;

import player.PlayerUtils;
import toast.ToastUtils;
import api.ApiUrls;

public abstract class VideoLauncher {
    public static void launchVideoPlayer(Context ctx, MusicItemInfo entry, int playPosition) {
        Context resolvedCtx = ActivityUtils.resolveContext(ctx);

        if (MarketUtils.needsOfflineUpgrade(resolvedCtx)) {
            Intent upgradeIntent = new Intent(resolvedCtx, OfflineUpgradeActivity.class);
            // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is
            // not an activity.
            if (!(resolvedCtx instanceof Activity)) {
                upgradeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            resolvedCtx.startActivity(upgradeIntent);
            // The caller is finished only when it is an activity, and nothing is played in this
            // branch.
            if (resolvedCtx instanceof Activity) {
                ((Activity) resolvedCtx).finish();
            }
            return;
        }

        // Both conditions must hold, so an optional new version does not block playback.
        if (MarketUtils.hasNewVersion(resolvedCtx) && MarketUtils.isForceUpdate(resolvedCtx)) {
            MarketUtils.showUpdate(resolvedCtx, true);
            if (resolvedCtx instanceof Activity) {
                ((Activity) resolvedCtx).finish();
            }
            return;
        }

        MediaPlayer.getInstance().playItem(MediaPlayer.PlayTypeMode.VIDEO, entry, playPosition);
    }

    public static void openMedia(Context ctx, MusicItemInfo entry, Bundle bundle) {
        PlayerUtils.startPlaybackWithExtras(ctx, entry, bundle);
    }

    public static void openUrl(Context ctx, String url) {
        openUrlWithOptions(ctx, url, null);
    }

    public static void openUrlWithOptions(Context ctx, String url, Bundle extras) {
        String videoId = DownloadUtils.extractSourceId(url);
        // A URL with no extractable id only shows a toast, and no item is built or opened.
        if (TextUtils.isEmpty(videoId)) {
            SLogger.e("Cant parse video id, url:" + url);
            ToastUtils.makeText(ctx, CommonStringIds.parseVideoIdFailed).show();
            return;
        }

        MusicItemInfo entry = new MusicItemInfo();
        entry.sourceWebsiteUrl = url;
        entry.title = url;
        entry.ytVideoId = videoId;
        // The thumbnail URL is filled in from a format string and the extracted id.
        entry.poster = String.format(ApiUrls.getThumbnailUrlFormat(), entry.getYTVideoId());
        entry.mediaType = 0;
        // mediaType stays 0 unless the URL is a YouTube short link, which sets it to 2.
        if (DownloadUtils.isYoutubeShortUrl(url)) {
            entry.mediaType = 2;
        }

        // Prefer the stored item when this URL is already known
        MusicItemInfo existing = MusicDbHelper.findExistingItem(ctx, entry);
        // The stored item keeps its saved fields. The extras are null when called through openUrl.
        openMedia(ctx, existing != null ? existing : entry, extras);
    }
}
