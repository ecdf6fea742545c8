/*
 * Kinds of playlist stored in PlayListInfo.playListType. PlayListInfo treats seven of them as
 * virtual and three as editable.
 */
package com.torlabex.download.engine.db;

public enum PlayListType {
    FAVORITE_MUSIC, FAVORITE_PLAYLIST,
    FAVORITE_VIDEO,  // virtual playlist
    SELF,
    GENRES,
    LIBRARY,
    MOST_PLAYED,
    MOST_PLAYED_VIDEO,
    RECENT_PLAYED,
    OFFLINE_MUSIC,  // virtual playlist
    OFFLINE_VIDEO,
    RECENT_PLAYED_VIDEO,
    THIRD, PODCAST,
    CHARTS,
    SMART_DOWNLOAD,
    TMDB,
    OTHER_VIDEOS,
    WATCHLIST,
}
