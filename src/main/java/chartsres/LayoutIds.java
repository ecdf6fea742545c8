package chartsres;

import com.elrelor.R;

/**
 * Resource ids that callers name through this holder.
 */
public final class LayoutIds {
    private LayoutIds() {
    }

    public static final int chartTrackSummary = R.layout.chart_track_summary;
    public static final int chartsHeader = R.layout.charts_header;
    public static final int chartsMusicVideoSummary = R.layout.charts_music_video_summary;
}
