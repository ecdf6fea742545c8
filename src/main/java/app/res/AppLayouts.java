package app.res;

import com.elrelor.R;

public final class AppLayouts {
    private AppLayouts() {
    }
    public static final int baseTabsLayout = R.layout.base_tabs_layout;
    public static final int fragment_library_tracks = R.layout.fragment_library_tracks;
    public static final int fragment_media_tabs = R.layout.fragment_media_tabs;
    public static final int fragment_playlists = R.layout.fragment_playlists;
    public static final int fragment_tmdb_folder_tabs = R.layout.fragment_tmdb_folder_tabs;
    public static final int fragment_tmdb_source_tabs = R.layout.fragment_tmdb_source_tabs;
    public static final int libraryLayout = R.layout.fragment_library_tabs;
    public static final int library_empty_view = R.layout.library_empty_view;
    public static final int offline_empty_view = R.layout.offline_empty_view;
    public static final int playlistsLayout = R.layout.playlists_layout;
    public static final int settingsLayout = R.layout.settings_layout;
    public static final int stationsLayout = R.layout.stations_layout;
}
