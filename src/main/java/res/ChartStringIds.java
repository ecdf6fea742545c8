package res;

import com.elrelor.R;

/**
 * Resource ids that part B's code names through this holder.
 */
public final class ChartStringIds {
    private ChartStringIds() {
    }

    public static final int artist_ranking_metric = R.string.artist_ranking_metric;
}
