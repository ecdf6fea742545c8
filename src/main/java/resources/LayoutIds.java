package resources;

/** Resource ids of the app's R under the names its callers use. */
public final class LayoutIds {
    private LayoutIds() {
    }
    public static final int youtube_artist_video_view = com.elrelor.R.layout.youtube_artist_video_view;
    public static final int yt_music_panel_view = com.elrelor.R.layout.yt_music_panel_view;
}
