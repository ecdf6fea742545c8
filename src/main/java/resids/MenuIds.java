package resids;

/** Resource ids of the app's R under the names its callers use. */
public final class MenuIds {
    private MenuIds() {
    }
    public static final int channelDetail = com.elrelor.R.menu.channel_detail;
    public static final int playlistVideos = com.elrelor.R.menu.playlist_videos;
    public static final int webLoginMenu = com.elrelor.R.menu.web_login_menu;
}
