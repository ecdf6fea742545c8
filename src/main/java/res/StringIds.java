package res;

import com.elrelor.R;

public final class StringIds {
    private StringIds() {
    }
    public static final int deleteFavoriteConfirm = R.string.delete_favorite_confirm;
    public static final int artistWithRankingMetric = R.string.artist_with_ranking_metric;
    public static final int artist_chart_tip = R.string.artist_chart_tip;
    public static final int artist_chart_title = R.string.artist_chart_title;
    public static final int bottom_guide_text = R.string.bottom_guide_text;
    public static final int chart_order_format = R.string.chart_order_format;
    public static final int chart_order_period = R.string.chart_order_period;
    public static final int chart_order_prefix = R.string.chart_order_prefix;
    public static final int daily_artist_chart_tip = R.string.daily_artist_chart_tip;
    public static final int daily_chart_name = R.string.daily_chart_name;
    public static final int daily_chart_title_format = R.string.daily_chart_title_format;
    public static final int gif_title = R.string.gif_title;
    public static final int lyrics_title = R.string.lyrics_title;
    public static final int removed_from_library = R.string.removed_from_library;
    public static final int ringtone_title = R.string.ringtone_title;
    public static final int saved_to_library = R.string.saved_to_library;
    public static final int spotify_title = R.string.spotify_title;
    public static final int wallpaper_title = R.string.wallpaper_title;
    public static final int whatsapp_title = R.string.whatsapp_title;
}
