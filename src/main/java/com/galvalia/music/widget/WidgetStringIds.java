package com.galvalia.music.widget;

import com.elrelor.R;

/**
 * Resource ids that callers name through this holder.
 */
public final class WidgetStringIds {
    private WidgetStringIds() {
    }

    public static final int lyricsPlayHint = R.string.lyrics_play_hint;
    public static final int timeProgressFormat = R.string.time_progress_format;
    public static final int titleArtistFormat = R.string.title_artist_format;
}
