package Q1;

/** Resource ids of the app's R under the names its callers use. */
public final class ResourceIds {
    private ResourceIds() {
    }
    public static final int abBtn = com.elrelor.R.id.ab_btn;
    public static final int actionVG = com.elrelor.R.id.action_vg;
    public static final int albumRecyclerView = com.elrelor.R.id.album_recycler_view;
    public static final int avatarIV = com.elrelor.R.id.avatar_iv;
    public static final int batchSelectIV = com.elrelor.R.id.batch_select_iv;
    public static final int downloadIV = com.elrelor.R.id.download_iv;
    public static final int moreIV = com.elrelor.R.id.more_iv;
    public static final int nameTV = com.elrelor.R.id.name_tv;
    public static final int playIV = com.elrelor.R.id.play_iv;
    public static final int playModeTV = com.elrelor.R.id.play_mode_tv;
    public static final int recentRecyclerView = com.elrelor.R.id.recent_recycler_view;
    public static final int removeHistoryIV = com.elrelor.R.id.remove_history_iv;
    public static final int repeatModeIV = com.elrelor.R.id.repeat_mode_iv;
    public static final int repeatModeVG = com.elrelor.R.id.repeat_mode_vg;
    public static final int saveIV = com.elrelor.R.id.save_iv;
    public static final int snapshotIV = com.elrelor.R.id.snapshot_iv;
    public static final int subtitleTV = com.elrelor.R.id.subtitle_tv;
    public static final int titleTV = com.elrelor.R.id.title_tv;
    public static final int topItem = com.elrelor.R.id.top_item;
}
