/*
 * Routes a tapped YouTube Music item to the matching screen or player by its item type, and puts
 * lyrics behind a reward-ad prompt. All the logic is in static methods. openItem is the entry
 * point and picks one of the private openers. For item types that it would play, it falls back to
 * a keyword search when the configuration turns in-app search off.
 */
package youtube.nav;

import app.dialog2.RewardAdDialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galvalia.app.youtube.api.model.YTMItem;
import com.galvalia.app.youtube.api.model.YTMPodcastChannel;
import com.galvalia.app.youtube.music.ui.YTMPlaylistSongsActivity;
import com.galvalia.music.base.util.MusicNavigator;
import com.galvalia.music.base.util.MusicPlayHelper;
import com.galvalia.music.base.util.MusicUtils;
import com.galvalia.music.base.util.LyricUnlockUtil;
import com.torlabex.download.engine.db.ArtistInfo;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ThreadUtils;

public abstract class YtmItemNavigator {

    /**
     * Returns whether lyrics are free right now; when it returns false, the reward ad dialog has
     * already been shown.
     */
    public static boolean checkLyricFreeOrPrompt(Context context) {
        boolean isLyricFree = LyricUnlockUtil.isLyricFree(context);
        if (!isLyricFree) {
            new RewardAdDialog(context).show();
        }

        return isLyricFree;
    }

    public static void openItem(Context context, YTMItem item) {
        // ARTIST, the three playlist-like types and PODCAST each open a screen; every other type,
        // VIDEO included, reaches the playback branch.
        if (item.itemType == YTMItem.YTMItemType.ARTIST) {
            openArtist(context, item);
        } else if (item.itemType == YTMItem.YTMItemType.PLAYLIST
                || item.itemType == YTMItem.YTMItemType.PLAYLIST_C
                || item.itemType == YTMItem.YTMItemType.ALBUM) {
            openPlaylist(context, item);
        } else if (item.itemType == YTMItem.YTMItemType.PODCAST) {
            openPodcast(context, item);
        } else {
            // With search turned off in the configuration, the item becomes a keyword search and
            // is not played.
            if (!Framework.getConfig().supportYTMSearch()) {
                MusicUtils.openSearchWithKeyword(context, item.getMusicSearchQuery());
                return;
            }

            openVideoItem(context, item);
        }
    }

    private static void openArtist(Context context, YTMItem item) {
        // Only the item's id and title are carried into the artist info.
        ArtistInfo artistInfo = new ArtistInfo(item.id, item.title);
        MusicNavigator.startArtistDetail(context, artistInfo);
    }

    private static void openPlaylist(Context context, YTMItem item) {
        Intent intent = new Intent(context, YTMPlaylistSongsActivity.class);
        // PLAYLIST, PLAYLIST_C and ALBUM items all reach this screen as the same converted
        // playlist object.
        intent.putExtra("YTMPlaylist", item.convertPlaylist());
        context.startActivity(intent);
    }

    private static void openPodcast(Context context, YTMItem item) {
        YTMPodcastChannel channel = new YTMPodcastChannel();
        channel.browseId = item.id;
        channel.title = item.title;
        // An implicit intent by action, limited to this app's package. The default category is
        // added because startActivity resolves implicit intents only against activities that
        // declare CATEGORY_DEFAULT.
        Intent intent = new Intent();
        intent.setAction("com.galvalia.app.youtube.podcast.action.YTMPChannel.detail");
        intent.putExtra("podcastChannel", channel);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }

    private static void openVideoItem(Context context, YTMItem item) {
        Bundle bundle = new Bundle();
        // Video mode is on only for the VIDEO type; any other type that reaches here plays with it
        // off.
        bundle.putBoolean("isVideoMode", item.itemType == YTMItem.YTMItemType.VIDEO);
        MusicPlayHelper.playWithQueue(context, item.convert2MusicItemInfo(), bundle);
    }

    // Whether an activity of this app's own package handles the action.
    public static boolean hasCompanionAppInstalled() {
        Intent intent = new Intent();
        intent.setAction(BaseConstants.getVideoAppPlayAction());
        intent.setPackage(Framework.getContext().getPackageName());
        // The action comes from BaseConstants, and the check runs against the app context that
        // Framework provides.
        return ThreadUtils.canResolveIntent(Framework.getContext(), intent);
    }
}
