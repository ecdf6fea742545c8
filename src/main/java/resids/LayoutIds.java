package resids;

/** Resource ids of the app's R under the names its callers use. */
public final class LayoutIds {
    private LayoutIds() {
    }
    public static final int EV_YT_MUSIC = com.elrelor.R.layout.ev_yt_music;
    public static final int LIST_CHANNEL = com.elrelor.R.layout.list_channel;
    public static final int LIST_NEW_HOT_TAB = com.elrelor.R.layout.list_new_hot_tab;
    public static final int L_CHANNEL_GRID = com.elrelor.R.layout.l_channel_grid;
    public static final int PL_DETAIL = com.elrelor.R.layout.pl_detail;
    public static final int SV_CROSS_CATEGORY = com.elrelor.R.layout.sv_cross_category;
    public static final int layoutYtVideoPlay = com.elrelor.R.layout.layout_yt_video_play;
    public static final int layoutYtVideoSelect = com.elrelor.R.layout.layout_yt_video_select;
    public static final int youtubeVideoPlayView = com.elrelor.R.layout.youtube_video_play_view;
}
