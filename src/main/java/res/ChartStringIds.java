package res;

import com.elrelor.R;

/**
 * Resource ids that callers name through this holder.
 */
public final class ChartStringIds {
    private ChartStringIds() {
    }

    public static final int artist_ranking_metric = R.string.artist_ranking_metric;
}
