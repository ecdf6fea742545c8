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
    public static final int abLoopColor = R.color.ab_loop_color;
    public static final int accentColor2 = R.color.accent_color2;
    public static final int accentColor3 = R.color.accent_color3;
    public static final int backgroundColor2 = R.color.background_color2;
    public static final int backgroundColor3 = R.color.background_color3;
    public static final int breathe_color = R.color.breathe_color;
    public static final int breathe_diffus_color = R.color.breathe_diffus_color;
    public static final int colorPlaceholder = R.color.color_placeholder;
    public static final int disabled_substrate = R.color.disabled_substrate;
    public static final int edit_info_status_bar = R.color.edit_info_status_bar;
    public static final int fallbackColor = R.color.fallback_color;
    public static final int indicator = R.color.indicator;
    public static final int shareTextDark = R.color.share_text_dark;
    public static final int shareTextLight = R.color.share_text_light;
    public static final int share_card_bg = R.color.share_card_bg;
    public static final int statusBar = R.color.status_bar;
    public static final int statusBarColor = R.color.status_bar_color;
    public static final int styleThreeBackground = R.color.style_three_background;
    public static final int styleThreeStroke = R.color.style_three_stroke;
    public static final int styleTwoBackground = R.color.style_two_background;
    public static final int styleTwoStroke = R.color.style_two_stroke;
    public static final int textColor3 = R.color.text_color3;
    public static final int textColorDefault = R.color.text_color_default;
}
