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
}
