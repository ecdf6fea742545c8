package com.galvalia.music.base.lyrics.request;

import com.torlabex.download.engine.lyric.Lyric;

/**
 * One lyric source: finds the lyric of a song by its track and artist, or null.
 */
public interface LyricProvider {
    Lyric fetchLyric(String track, String artist);
}
