package com.galvalia.music.widget;

import com.elrelor.R;

/**
 * Resource ids that callers name through this holder.
 */
public final class DialogDrawables {
    private DialogDrawables() {
    }

    public static final int DIALOG_BACKGROUND = R.drawable.dialog_background;
    public static final int defaultCover = R.drawable.default_cover;
    public static final int likedIcon = R.drawable.liked_icon;
    public static final int lyricsOffIcon = R.drawable.lyrics_off_icon;
    public static final int lyricsOnIcon = R.drawable.lyrics_on_icon;
    public static final int nextDisabled = R.drawable.next_disabled;
    public static final int nextEnabled = R.drawable.next_enabled;
    public static final int pauseIcon = R.drawable.pause_icon;
    public static final int playIcon = R.drawable.play_icon;
    public static final int previousDisabled = R.drawable.previous_disabled;
    public static final int previousEnabled = R.drawable.previous_enabled;
    public static final int repeatModeOneIcon = R.drawable.repeat_mode_one_icon;
    public static final int repeatModeThreeIcon = R.drawable.repeat_mode_three_icon;
    public static final int repeatModeTwoIcon = R.drawable.repeat_mode_two_icon;
    public static final int unlikedIcon = R.drawable.unliked_icon;
    public static final int widgetBackground1 = R.drawable.widget_background1;
    public static final int widgetBackground2 = R.drawable.widget_background2;
    public static final int widgetBackground3 = R.drawable.widget_background3;
    public static final int widgetBackground4 = R.drawable.widget_background4;
    public static final int widgetBackground5 = R.drawable.widget_background5;
}
