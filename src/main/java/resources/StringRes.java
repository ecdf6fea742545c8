package resources;

/** Resource ids of the app's R under the names its callers use. */
public final class StringRes {
    private StringRes() {
    }
    public static final int default_tab_title = com.elrelor.R.string.lyrics_tab_title;
    public static final int podcast_tab_title = com.elrelor.R.string.podcast_tab_title;
    public static final int tv_shows_label = com.elrelor.R.string.tv_shows_label;
}
