package chartsres;

import com.elrelor.R;

/**
 * Resource ids that callers name through this holder.
 */
public final class ViewIds {
    private ViewIds() {
    }

    public static final int nameTV = R.id.name_tv;
    public static final int seeAllTV = R.id.see_all_tv;
    public static final int snapshotIV = R.id.snapshot_iv;
    public static final int titleTV = R.id.title_tv;
    public static final int trackRecyclerView = R.id.track_recycler_view;
    public static final int updateTimeTV = R.id.update_time_tv;
    public static final int videoRecyclerView = R.id.video_recycler_view;
}
