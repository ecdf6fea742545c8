package config;

import chart.ChartConstants;

public abstract class ThirdPartyIds {
    /** Category playlist left out of category pages: the charts entry, which opens the charts. */
    public static final String excludedSource = ChartConstants.CHART_PLAYLIST_ID;
}
