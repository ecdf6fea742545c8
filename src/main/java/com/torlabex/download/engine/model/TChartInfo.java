package com.torlabex.download.engine.model;

/**
 * Base of one chart entry (track, album or artist) as the chart server sends it: its place now and
 * in the previous chart, and the chart's ranking number (streams or points) when it has one.
 */
public class TChartInfo {
    public int rank;
    public int previousRank;
    public long rankingMetric;

    /**
     * The move since the previous chart: 1 up, 2 down, 3 flat, 0 when the entry is new.
     */
    public int getChangedTrend() {
        if (previousRank <= 0 || rank <= 0) {
            return 0;
        }
        if (rank < previousRank) {
            return 1;
        }
        return rank > previousRank ? 2 : 3;
    }
}
