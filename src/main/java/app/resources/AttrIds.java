package app.resources;

import com.elrelor.R;

public final class AttrIds {
    private AttrIds() {
    }
    public static final int nightMode = R.attr.night_mode;
    public static final int playingTitleColor = R.attr.playing_title_color;
    public static final int titleColor = R.attr.title_color;
}
