/*
 * Builds and fires the Intents that open the music module's detail and search screens. Artists,
 * playlists and podcast channels travel as intent extras. Every intent except the non-YouTube
 * artist one is an implicit action pinned to this app's package. Stored playlist or podcast
 * records are first converted to the YouTube model types that those screens read.
 */
package com.galvalia.music.base.util;

import android.content.Context;
import android.content.Intent;

import com.galvalia.app.youtube.api.model.YTMPlaylist;
import com.galvalia.app.youtube.api.model.YTMPodcastChannel;
import com.galvalia.music.base.ui.ArtistDetailActivity;
import com.torlabex.download.engine.db.ArtistInfo;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.db.PlayListInfo;
import com.torlabex.download.engine.model.TPlaylistInfo;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ThreadUtils;

/**
 * 音乐模块页面跳转统一入口。
 */
public abstract class MusicNavigator {

    public static Intent createArtistDetailIntent(ArtistInfo artistInfo) {
        Intent intent = new Intent();
        intent.setAction("com.galvalia.app.action.music.yt.artist.detail");
        intent.putExtra("artistInfo", artistInfo);
        // The package comes from Framework's context, so the intent resolves only within this app.
        intent.setPackage(Framework.getContext().getPackageName());
        return intent;
    }

    private static YTMPlaylist toYTMPlaylist(TPlaylistInfo playlistInfo) {
        YTMPlaylist ytmPlaylist = new YTMPlaylist();
        ytmPlaylist.apiSource = playlistInfo.source;
        ytmPlaylist.browseId = playlistInfo.thirdId;
        // isAlbum is true only for the exact string "album"; a null type gives false.
        ytmPlaylist.isAlbum = "album".equals(playlistInfo.playlistType);
        ytmPlaylist.name = playlistInfo.name;
        ytmPlaylist.artwork = playlistInfo.artworkUrl;
        // Without an artist record, the title keeps whatever value a new YTMPlaylist has.
        if (playlistInfo.artistInfo != null) {
            ytmPlaylist.title = playlistInfo.artistInfo.name;
        }
        return ytmPlaylist;
    }

    public static void startArtistDetail(Context context, ArtistInfo artistInfo) {
        // Any source other than "youtube", including null, opens ArtistDetailActivity directly.
        // YouTube artists, such as those built by ArtistSubscriptionHelper, go through the action
        // intent instead.
        if (!"youtube".equals(artistInfo.apiSource)) {
            Intent intent = new Intent(context, ArtistDetailActivity.class);
            intent.putExtra("artistInfo", artistInfo);
            context.startActivity(intent);
            return;
        }
        Intent intent = createArtistDetailIntent(artistInfo);
        context.startActivity(intent);
    }

    public static void startPlaylistDetail(Context context, YTMPlaylist ytmPlaylist) {
        Intent intent = new Intent();
        intent.setAction("com.galvalia.app.action.music.yt.playlist.detail");
        intent.putExtra("YTMPlaylist", ytmPlaylist);
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }

    public static void startPlaylistDetailFromInfo(Context context, TPlaylistInfo playlistInfo) {
        startPlaylistDetail(context, toYTMPlaylist(playlistInfo));
    }

    public static void startPodcastChannelDetail(Context context, PlayListInfo playListInfo) {
        Intent intent = new Intent();
        intent.setAction("com.galvalia.app.youtube.podcast.action.YTMPChannel.detail");
        // The channel model is derived from the stored playlist record by parseFrom before it is
        // attached.
        YTMPodcastChannel channel = YTMPodcastChannel.parseFrom(playListInfo);
        intent.putExtra("podcastChannel", channel);
        intent.setPackage(Framework.getContext().getPackageName());
        context.startActivity(intent);
    }

    public static void startPodcastChannelById(Context context, String browseId, String title) {
        // Only browseId and title are set, so the detail screen gets no other channel fields from
        // this path.
        YTMPodcastChannel channel = new YTMPodcastChannel();
        channel.browseId = browseId;
        channel.title = title;
        Intent intent = new Intent();
        intent.setAction("com.galvalia.app.youtube.podcast.action.YTMPChannel.detail");
        intent.putExtra("podcastChannel", channel);
        intent.setPackage(Framework.getContext().getPackageName());
        context.startActivity(intent);
    }

    public static void startSearchByKeyword(Context context, MusicItemInfo musicItemInfo) {
        // A null item is ignored rather than opening a search.
        if (musicItemInfo == null) return;
        Intent intent = new Intent();
        intent.setAction(BaseConstants.getHomeActionName());
        intent.putExtra("keyword", musicItemInfo.getQuery());
        intent.putExtra("searchNow", true);
        // An implicit intent needs CATEGORY_DEFAULT to match an activity through startActivity.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(Framework.getContext().getPackageName());
        ThreadUtils.startActivitySafely(context, intent);
    }
}
