package app.resources;

import com.elrelor.R;

public final class ColorRes {
    private ColorRes() {
    }
    public static final int date_header = R.color.date_header;
    public static final int date_header_guide = R.color.date_header_guide;
    public static final int playing_title = R.color.playing_title;
    public static final int shareLabel = R.color.share_label;
    public static final int search_guide_diffuse = com.elrelor.R.color.search_guide_diffuse;
}
