package music;

/** Resource ids of the app's R under the names its callers use. */
public final class LayoutIds {
    private LayoutIds() {
    }
    public static final int youtube_artist_detail = com.elrelor.R.layout.youtube_artist_detail;
    public static final int youtube_more_playlists = com.elrelor.R.layout.youtube_more_playlists;
    public static final int youtube_more_songs = com.elrelor.R.layout.youtube_more_songs;
    public static final int ytm_middle_tab = com.elrelor.R.layout.ytm_middle_tab;
}
