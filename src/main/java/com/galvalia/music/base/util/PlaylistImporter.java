package com.galvalia.music.base.util;

import android.content.Context;

import com.dalmelia.lib.uitls.TaskExecutor;
import com.galvalia.app.youtube.api.model.YTMPlaylist;
import com.galvalia.app.youtube.api.model.YTPlaylist;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.PlayListInfo;
import com.torlabex.whatsapp.sticker.base.Framework;

import java.util.ArrayList;
import java.util.List;

/**
 * Saves the user's streaming-site playlists into the library, the way a saved playlist is kept:
 * one library playlist that refers to the site's playlist by its browseId.
 */
public abstract class PlaylistImporter {

    /** Told once an import is done: how many playlists are now in the library, of how many. */
    public interface ProgressListener {
        void onProgress(int progress, int total);
    }

    /** The site playlists that the library holds already. */
    public static List<YTMPlaylist> getYtmPlaylists() {
        List<YTMPlaylist> playlists = new ArrayList<>();
        for (PlayListInfo info : MusicDbHelper.queryPlayLists(Framework.getContext(), "yt_playlist_id is not null", null)) {
            playlists.add(YTMPlaylist.parseFrom(info));
        }
        return playlists;
    }

    public static void importYtmPlaylists(Context context, List<YTMPlaylist> playlists, ProgressListener listener) {
        List<PlayListInfo> infos = new ArrayList<>();
        for (YTMPlaylist playlist : playlists) {
            infos.add(playlist.convert2PlaylistInfo());
        }
        importPlaylists(context, infos, listener);
    }

    public static void importYtPlaylists(Context context, List<YTPlaylist> playlists, ProgressListener listener) {
        List<PlayListInfo> infos = new ArrayList<>();
        for (YTPlaylist playlist : playlists) {
            PlayListInfo info = new PlayListInfo();
            info.thirdPlaylistId = playlist.browseId;
            info.name = playlist.title;
            info.description = playlist.channelName;
            info.artworkUrl = playlist.artwork;
            info.isAlbum = playlist.isAlbum;
            infos.add(info);
        }
        importPlaylists(context, infos, listener);
    }

    /** A playlist that the library holds already is counted, not added twice. */
    private static void importPlaylists(Context context, List<PlayListInfo> infos, ProgressListener listener) {
        Context appContext = context.getApplicationContext();
        TaskExecutor.execute(() -> {
            int saved = 0;
            for (PlayListInfo info : infos) {
                if (!MusicDbHelper.playListExists(appContext, info.thirdPlaylistId)) {
                    MusicDbHelper.insertPlayList(appContext, info);
                }
                saved++;
            }
            listener.onProgress(saved, infos.size());
        });
    }
}
