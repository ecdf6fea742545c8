package res;

/** Resource ids of the app's R under the names its callers use. */
public final class IdRes {
    private IdRes() {
    }
    public static final int artworkView = com.elrelor.R.id.artwork_view;
    public static final int channelTitleText = com.elrelor.R.id.channel_title_text;
    public static final int container = com.elrelor.R.id.container;
    public static final int descriptionText = com.elrelor.R.id.description_text;
    public static final int infoText = com.elrelor.R.id.info_text;
    public static final int recyclerView = com.elrelor.R.id.recycler_view;
    public static final int recycler_view = com.elrelor.R.id.recycler_view;
    public static final int see_all_btn = com.elrelor.R.id.see_all_btn;
    public static final int statusView = com.elrelor.R.id.status_view;
    public static final int titleText = com.elrelor.R.id.title_text;
    public static final int title_tv = com.elrelor.R.id.title_tv;
    public static final int collapsing_toolbar = com.elrelor.R.id.collapsing_toolbar;
    public static final int content_vg = com.elrelor.R.id.content_vg;
    public static final int description_tv = com.elrelor.R.id.description_tv;
    public static final int download_iv = com.elrelor.R.id.download_iv;
    public static final int header_view = com.elrelor.R.id.header_view;
    public static final int name_tv = com.elrelor.R.id.name_tv;
    public static final int podcast_iv = com.elrelor.R.id.podcast_iv;
    public static final int podcast_vg = com.elrelor.R.id.podcast_vg;
    public static final int save_iv = com.elrelor.R.id.save_iv;
    public static final int search_item = com.elrelor.R.id.search_item;
    public static final int share_item = com.elrelor.R.id.share_item;
    public static final int share_iv = com.elrelor.R.id.share_iv;
    public static final int snapshot_iv = com.elrelor.R.id.snapshot_iv;
    public static final int status_view = com.elrelor.R.id.status_view;
    public static final int toolbar = com.elrelor.R.id.toolbar;
}
