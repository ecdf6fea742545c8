package resources;


/**
 * Resource ids that callers name through this holder, grouped by type.
 */
public final class R {
    private R() {
    }

    public static final class id {
        public static final int back_btn = com.elrelor.R.id.back_btn;
        public static final int clear_btn = com.elrelor.R.id.clear_btn;
        public static final int filter_btn = com.elrelor.R.id.filter_btn;
        public static final int import_btn = com.elrelor.R.id.import_btn;
        public static final int music_status_view = com.elrelor.R.id.music_status_view;
        public static final int recycler_view = com.elrelor.R.id.recycler_view;
        public static final int search_input = com.elrelor.R.id.search_input;
        public static final int text1 = com.elrelor.R.id.text1;
    }

    public static final class array {
        public static final int filter_options = com.elrelor.R.array.filter_options;
    }

    public static final class layout {
        public static final int empty_search_view = com.elrelor.R.layout.empty_search_view;
        public static final int import_yt_playlist = com.elrelor.R.layout.import_yt_playlist;
        public static final int import_ytm_playlist = com.elrelor.R.layout.import_ytm_playlist;
        public static final int lib_media_search = com.elrelor.R.layout.lib_media_search;
    }

    public static final class string {
        public static final int import_failed = com.elrelor.R.string.import_failed;
        public static final int import_from = com.elrelor.R.string.import_from;
        public static final int import_success = com.elrelor.R.string.import_success;
        public static final int no_playlist_to_import = com.elrelor.R.string.no_playlist_to_import;
        public static final int no_search_result = com.elrelor.R.string.no_search_result;
        public static final int search_hint = com.elrelor.R.string.search_hint;
        public static final int youtube_music = com.elrelor.R.string.youtube_music;
    }
}
