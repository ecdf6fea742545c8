package res;

import com.elrelor.R;

/** The app's menu resources under the names its callers use. */
public final class AppMenus {
    public static final int backupRestoreMenu = R.menu.backup_restore_menu;
    public static final int libMenu = R.menu.lib_menu;
    public static final int menu_add_playlist = R.menu.menu_add_playlist;
    public static final int menu_recent_play = R.menu.menu_recent_play;
    public static final int menu_search = R.menu.menu_search;
    public static final int menu_trending = R.menu.menu_trending;
    public static final int offlineMusicMenu = R.menu.offline_music_menu;
    public static final int offlineVideoMenu = R.menu.offline_video_menu;
    public static final int searchMenu = R.menu.search_menu;
    public static final int settingMenu = R.menu.setting_menu;
}
