package com.galvalia.music.charts.entity;

/**
 * The chart of a chart type, as the summary's chartType names it.
 */
public abstract class ChartEntityFactory {

    public static ChartEntity create(String chartType) {
        switch (chartType) {
            case "daily":
                return new DailyTrackChartEntity();
            case "weekly":
                return new WeeklyTrackChartEntity();
            case "viral":
                return new ViralTrackChartEntity();
            case "artist":
                return new ArtistChartEntity();
            case "artist_daily":
                return new DailyArtistChartEntity();
            case "genre":
                return new GenreWeeklyChartEntity();
            case "album":
                return new AlbumWeeklyChartEntity();
            case "music_videos":
                return new MusicVideoChartEntity();
            default:
                throw new IllegalArgumentException("unknown chart type: " + chartType);
        }
    }
}
