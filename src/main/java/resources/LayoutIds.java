package resources;

/** Resource ids of the app's R under the names its callers use. */
public final class LayoutIds {
    private LayoutIds() {
    }
    public static final int youtube_artist_video_view = com.elrelor.R.layout.youtube_artist_video_view;
    public static final int yt_music_panel_view = com.elrelor.R.layout.yt_music_panel_view;
    public static final int activity_ybm_guide = com.elrelor.R.layout.activity_ybm_guide;
    public static final int activity_ybv_guide = com.elrelor.R.layout.activity_ybv_guide;
    public static final int activity_yt_download_guide = com.elrelor.R.layout.activity_yt_download_guide;
    public static final int activity_yt_music_guide = com.elrelor.R.layout.activity_yt_music_guide;
    public static final int fragment_folder_list = com.elrelor.R.layout.fragment_folder_list;
    public static final int layout_empty = com.elrelor.R.layout.layout_empty;
}
