package com.galvalia.music.base.lyrics.view.lyricview;

import com.torlabex.download.engine.lyric.Lyric;

/**
 * A view that shows a song's lyric once it is looked up.
 */
public interface LyricDisplay {

    interface LyricLoadListener {
        void onLyricMissing();

        void onLyricFound(Lyric lyric);
    }
}
