package com.galvalia.music.widget;

import com.elrelor.R;

/**
 * Resource ids that callers name through this holder.
 */
public final class DialogButtonIds {
    private DialogButtonIds() {
    }

    public static final int CANCEL_BUTTON = R.id.cancel_button;
    public static final int OK_BUTTON = R.id.ok_button;
    public static final int appNameText = R.id.app_name_text;
    public static final int artistText = R.id.artist_text;
    public static final int coverImage = R.id.cover_image;
    public static final int likeButton = R.id.like_button;
    public static final int lyricsButton = R.id.lyrics_button;
    public static final int nextButton = R.id.next_button;
    public static final int playPauseButton = R.id.play_pause_button;
    public static final int previousButton = R.id.previous_button;
    public static final int progressBar = R.id.progress_bar;
    public static final int repeatModeButton = R.id.repeat_mode_button;
    public static final int skinButton = R.id.skin_button;
    public static final int timeText = R.id.time_text;
    public static final int titleText = R.id.title_text;
    public static final int widgetRoot = R.id.widget_root;
}
