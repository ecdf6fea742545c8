package chart;

public abstract class ChartConstants {
    /** Name under which the charts service is registered with Framework.registerNamed. */
    public static final String CHART_SERVICE = "chart_service";
    /** Category playlist id that stands for the charts entry. */
    public static final String CHART_PLAYLIST_ID = "charts";
}
