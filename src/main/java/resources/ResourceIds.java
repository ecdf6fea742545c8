package resources;

/** Resource ids of the app's R under the names its callers use. */
public final class ResourceIds {
    private ResourceIds() {
    }
    public static final int container = com.elrelor.R.id.container;
    public static final int play = com.elrelor.R.id.play;
    public static final int play_next = com.elrelor.R.id.play_next;
    public static final int root_view = com.elrelor.R.id.root_view;
    public static final int singer = com.elrelor.R.id.singer;
    public static final int snapshot = com.elrelor.R.id.snapshot;
    public static final int tab_layout = com.elrelor.R.id.tab_layout;
    public static final int top_item = com.elrelor.R.id.top_item;
    public static final int track_name = com.elrelor.R.id.track_name;
    public static final int video_snapshot = com.elrelor.R.id.video_snapshot;
    public static final int view_pager = com.elrelor.R.id.view_pager;
}
