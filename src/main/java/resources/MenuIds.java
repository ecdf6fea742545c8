package resources;

import com.elrelor.R;

/**
 * Resource ids that callers name through this holder.
 */
public final class MenuIds {
    private MenuIds() {
    }

    public static final int artistPhotoPreview = R.menu.artist_photo_preview;
    public static final int downloadSubtitle = R.menu.download_subtitle;
    public static final int editLyricMenu = R.menu.edit_lyric_menu;
    public static final int hidden_files = R.menu.hidden_files;
    public static final int importMenu = R.menu.import_menu;
    public static final int lyricResultMenu = R.menu.lyric_result_menu;
    public static final int menu_folder = R.menu.menu_folder;
    public static final int menu_guide = R.menu.menu_guide;
    public static final int selfPlaylistMenu = R.menu.self_playlist_menu;
    public static final int settingsMenu = R.menu.settings_menu;
}
