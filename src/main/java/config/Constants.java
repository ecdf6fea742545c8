package config;

public abstract class Constants {
    /** Browse id of the charts tile among the streaming site's new releases. */
    public static final String CHART_BROWSE_ID = "charts";
    public static final String COUNTRY_CODE = "US";
    public static final String PREF_HAS_ENTERED_CHART = "pref_has_entered_chart";
}
