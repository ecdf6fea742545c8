package chartstrings;

import com.elrelor.R;

/**
 * Resource ids that callers name through this holder.
 */
public final class ChartStringIds {
    private ChartStringIds() {
    }

    public static final int albumChartTitle = R.string.album_chart_title;
    public static final int artistChartTitle = R.string.app_music_billboard;
    public static final int artistDailyChartTitle = R.string.artist_daily_chart_title;
    public static final int dailyTrackChartTitle = R.string.daily_track_chart_title;
    public static final int genreChartTitle = R.string.genre_chart_title;
    public static final int musicVideoChartTitle = R.string.music_video_chart_title;
    public static final int viralTrackChartTitle = R.string.viral_track_chart_title;
    public static final int weeklyTrackChartTitle = R.string.weekly_track_chart_title;
}
