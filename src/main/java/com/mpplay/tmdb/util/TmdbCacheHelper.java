package com.mpplay.tmdb.util;

import com.mpplay.tmdb.model.TmdbMediaItemInfo;
import com.mpplay.tmdb.model.TmdbMediaSourceInfo;
import com.torlabex.download.engine.db.PlayListInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The media library's matched movies and shows, its media sources and its own playlists, as last
 * loaded. Matching runs against the TMDB service, which is not reached here, so it starts empty.
 */
public class TmdbCacheHelper {
    private static final List<TmdbMediaItemInfo> medias = new ArrayList<>();
    private static final List<TmdbMediaSourceInfo> mediaSources = new ArrayList<>();
    private static final List<PlayListInfo> selfPlaylists = new ArrayList<>();
    private static int othersItemCount;

    public static List<TmdbMediaItemInfo> getAllMedias() {
        return new ArrayList<>(medias);
    }

    public static TmdbMediaItemInfo getMediaItemInfo(long tbId) {
        for (TmdbMediaItemInfo info : medias) {
            if (info.id == tbId) {
                return info;
            }
        }
        return null;
    }

    public static int getTotalMovieTVItems() {
        return medias.size();
    }

    public static List<TmdbMediaSourceInfo> getMediaSources() {
        return new ArrayList<>(mediaSources);
    }

    public static TmdbMediaSourceInfo getMediaSourceInfo(int id) {
        for (TmdbMediaSourceInfo info : mediaSources) {
            if (info.id == id) {
                return info;
            }
        }
        return null;
    }

    public static int getOthersItemCount() {
        return othersItemCount;
    }

    public static List<PlayListInfo> getSelfPlaylistData() {
        return new ArrayList<>(selfPlaylists);
    }
}
