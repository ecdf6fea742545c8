/*
 * Follows and unfollows a YouTube Music artist. Each change writes the followed flag through
 * AlbumArtistDao, shows a toast, then sends the matching subscribe or unsubscribe request with no
 * callback, so the request's outcome is not seen here. The followed check reads only the local
 * record keyed by browseId.
 */
package com.galvalia.music.base.util;

import android.content.Context;

import com.galvalia.app.youtube.api.model.YTMArtist;
import com.galvalia.app.youtube.api.request.YTMRequest;
import com.torlabex.download.engine.db.AlbumArtistDao;
import com.torlabex.download.engine.db.ArtistInfo;
import com.torlabex.whatsapp.sticker.base.Framework;

import app.resources.StringIds;
import toast.ToastUtils;

/**
 * 歌手订阅状态管理工具类。
 */
public abstract class ArtistSubscriptionHelper {

    private static ArtistInfo toArtistInfo(YTMArtist artist) {
        ArtistInfo artistInfo = new ArtistInfo();
        artistInfo.thirdArtistId = artist.browseId;
        artistInfo.name = artist.name;
        // The fixed "youtube" source makes MusicNavigator.startArtistDetail open these artists
        // through the YouTube artist-detail action instead of ArtistDetailActivity.
        artistInfo.apiSource = "youtube";
        artistInfo.avatarUrl = artist.avatar;
        return artistInfo;
    }

    public static boolean isArtistSaved(Context context, YTMArtist artist) {
        return AlbumArtistDao.isArtistFollowed(context, artist.browseId);
    }

    public static void saveArtist(Context context, YTMArtist artist) {
        AlbumArtistDao.setArtistFollowed(context, toArtistInfo(artist), true);
        // The toast text is formatted with the artist name, using the string from the given
        // context.
        ToastUtils.makeText(Framework.getContext(), context.getString(StringIds.artistSaved, artist.name)).show();
        YTMRequest.subscribeArtist(artist.browseId, null);
    }

    public static void removeArtist(Context context, YTMArtist artist) {
        AlbumArtistDao.setArtistFollowed(context, toArtistInfo(artist), false);
        ToastUtils.makeText(Framework.getContext(), context.getString(StringIds.artistRemoved, artist.name)).show();
        YTMRequest.unsubscribeArtist(artist.browseId, null, null);
    }
}
