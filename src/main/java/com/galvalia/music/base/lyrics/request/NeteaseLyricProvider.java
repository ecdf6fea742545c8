/*
 * Gets lyrics from NetEase in two calls. It searches for song ids by artist and track, then
 * fetches lyrics for the first id found. A returned Lyric has its artist and track name set to the
 * caller's values.
 */
package com.galvalia.music.base.lyrics.request;

import android.text.TextUtils;

import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.lyric.Lyric;
import com.dalmelia.lib.logger.SLogger;

import java.util.List;

import netease.lyric.NeteaseLyricSource;

class NeteaseLyricProvider implements LyricProvider {
    /**
     * Takes the first search result as the match. It returns null for a null or empty result list.
     */
    private String findTrackId(String artist, String track) {
        List<String> songIds = NeteaseLyricSource.searchSongIds(artist, track);
        if (CollectionUtils.isEmpty(songIds)) {
            return null;
        }
        return songIds.get(0);
    }

    @Override
    public Lyric fetchLyric(String track, String artist) {
        String trackId = findTrackId(artist, track);
        if (TextUtils.isEmpty(trackId)) {
            SLogger.e("cannot find NE track id", "track", track, "artist", artist);
            return null;
        }
        Lyric lyric = NeteaseLyricSource.fetchLyric(trackId);
        if (lyric == null) {
            SLogger.e("cannot find lyric by NE", "track", track, "artist", artist);
        } else {
            // Overwrites whatever names the source supplied with the caller's input.
            lyric.artist = artist;
            lyric.trackName = track;
            SLogger.d("load lyric by NE");
        }
        return lyric;
    }
}
