package Q1;

/** Resource ids of the app's R under the names its callers use. */
public final class LayoutIds {
    private LayoutIds() {
    }
    public static final int ytm_playlist_header_view = com.elrelor.R.layout.ytm_playlist_header_view;
    public static final int ytm_queue_header_view = com.elrelor.R.layout.ytm_queue_header_view;
    public static final int ytm_recent_played_view = com.elrelor.R.layout.ytm_recent_played_view;
    public static final int ytm_relate_album_view = com.elrelor.R.layout.ytm_relate_album_view;
}
