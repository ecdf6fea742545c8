package music;

/** Resource ids of the app's R under the names its callers use. */
public final class ResourceIds {
    private ResourceIds() {
    }
    public static final int about_view = com.elrelor.R.id.about_view;
    public static final int collapsing_toolbar = com.elrelor.R.id.collapsing_toolbar;
    public static final int container = com.elrelor.R.id.container;
    public static final int header_view = com.elrelor.R.id.header_view;
    public static final int local_songs = com.elrelor.R.id.local_songs;
    public static final int more_share = com.elrelor.R.id.more_share;
    public static final int recycler_view = com.elrelor.R.id.recycler_view;
    public static final int search = com.elrelor.R.id.search;
    public static final int status_view = com.elrelor.R.id.status_view;
    public static final int toolbar2 = com.elrelor.R.id.toolbar2;
}
