/*
 * Lets the user correct a track's album or artist link and then go to it. openAlbumSearch and
 * openArtistSearch open a search screen for a result, seeded with the track's current album name
 * or artist. When that screen returns RESULT_OK with a chosen AlbumInfo or ArtistInfo, the track's
 * third-party id is updated in memory. Its database row then gets the new id and a
 * metadata_updated flag, the chosen record is saved on a background task, and the matching detail
 * page opens.
 */
package com.galvalia.music.base.util;

import api.ArtistApi;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.base.ToolbarBaseActivity;

import com.galvalia.app.youtube.api.model.YTMPlaylist;
import com.galvalia.music.base.ui.AlbumSearchActivity;
import com.galvalia.music.base.ui.ArtistSearchActivity;
import com.torlabex.download.engine.db.AlbumArtistDao;
import com.torlabex.download.engine.db.AlbumInfo;
import com.torlabex.download.engine.db.ArtistInfo;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.dalmelia.lib.uitls.TaskExecutor;

public abstract class MusicLinkHelper {
    private static void openAlbumPlaylist(Context context, MusicItemInfo itemInfo) {
        YTMPlaylist playlist = new YTMPlaylist();
        // The API source is derived from the album id itself, so this must run after thirdAlbumId
        // has been set from the search result.
        playlist.apiSource = ArtistApi.getApiSource(itemInfo.thirdAlbumId);
        playlist.browseId = itemInfo.thirdAlbumId;
        playlist.isAlbum = true;
        playlist.name = itemInfo.albumName;
        playlist.title = itemInfo.getArtist();
        MusicNavigator.startPlaylistDetail(context, playlist);
    }

    public static void openArtist(Context context, MusicItemInfo itemInfo) {
        ArtistInfo artistInfo = new ArtistInfo(itemInfo.thirdArtistId, itemInfo.artist);
        MusicNavigator.startArtistDetail(context, artistInfo);
    }

    private static void onAlbumSelected(MusicItemInfo itemInfo, Context context, int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // A cancelled search, or a result without an "albumInfo" extra, leaves the track
            // unchanged and opens nothing.
            AlbumInfo albumInfo = (AlbumInfo) data.getSerializableExtra("albumInfo");
            if (albumInfo != null) {
                // The in-memory id is set before the database update and navigation because
                // openAlbumPlaylist reads itemInfo.thirdAlbumId to build the playlist.
                itemInfo.thirdAlbumId = albumInfo.thirdAlbumId;
                updateAlbumMetadata(context, itemInfo, albumInfo);
                openAlbumPlaylist(context, itemInfo);
            }
        }
    }

    private static void onArtistSelected(MusicItemInfo itemInfo, Context context, int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            ArtistInfo artistInfo = (ArtistInfo) data.getSerializableExtra("artistInfo");
            if (artistInfo != null) {
                itemInfo.thirdArtistId = artistInfo.thirdArtistId;
                updateArtistMetadata(context, itemInfo, artistInfo);
                openArtist(context, itemInfo);
            }
        }
    }

    private static void saveAlbumInfo(Context context, AlbumInfo albumInfo) {
        AlbumArtistDao.saveAlbum(context, albumInfo);
    }

    private static void saveArtistInfo(Context context, ArtistInfo artistInfo) {
        AlbumArtistDao.saveArtist(context, artistInfo);
    }

    public static void openAlbumSearch(Context context, MusicItemInfo source) {
        Intent intent = new Intent(context, AlbumSearchActivity.class);
        if (!TextUtils.isEmpty(source.albumName)) {
            intent.putExtra("keyword", source.albumName);
        }
        ((ToolbarBaseActivity) context).startForResult(intent, (requestCode, resultCode, data) -> {
            onAlbumSelected(source, context, requestCode, resultCode, data);
        });
    }

    public static void openArtistSearch(Context context, MusicItemInfo source) {
        Intent intent = new Intent(context, ArtistSearchActivity.class);
        // The keyword is only prefilled when hasValidArtist accepts the track; otherwise the
        // search screen opens without one.
        if (source.hasValidArtist()) {
            intent.putExtra("keyword", source.getArtist());
        }
        ((ToolbarBaseActivity) context).startForResult(intent, (requestCode, resultCode, data) -> {
            onArtistSelected(source, context, requestCode, resultCode, data);
        });
    }

    private static void updateAlbumMetadata(Context context, MusicItemInfo itemInfo, AlbumInfo albumInfo) {
        ContentValues values = new ContentValues();
        values.put("album_id", albumInfo.thirdAlbumId);
        values.put("metadata_updated", 1);
        // The row update runs on the calling thread, while saving the album record is deferred to
        // TaskExecutor. The album may therefore not be stored yet when the playlist page opens.
        MusicDbHelper.updateMusicItemById(context, itemInfo.id, values);
        TaskExecutor.execute(() -> saveAlbumInfo(context, albumInfo));
    }

    private static void updateArtistMetadata(Context context, MusicItemInfo itemInfo, ArtistInfo artistInfo) {
        ContentValues values = new ContentValues();
        values.put("artist_id", artistInfo.thirdArtistId);
        values.put("metadata_updated", 1);
        MusicDbHelper.updateMusicItemById(context, itemInfo.id, values);
        TaskExecutor.execute(() -> saveArtistInfo(context, artistInfo));
    }
}
