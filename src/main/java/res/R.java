package res;

/** The app's R ids under this package's R, as its callers name them. */
public final class R {
    private R() {
    }
    public static final class drawable {
        private drawable() {
        }
        public static final int bg_thumbnail_ph = com.elrelor.R.drawable.bg_thumbnail_ph;
    }
    public static final class id {
        private id() {
        }
        public static final int action_search = com.elrelor.R.id.action_search;
        public static final int app_bar_layout = com.elrelor.R.id.app_bar_layout;
        public static final int channel_name_text_view = com.elrelor.R.id.channel_name_text_view;
        public static final int close_btn = com.elrelor.R.id.close_btn;
        public static final int collapsing_toolbar = com.elrelor.R.id.collapsing_toolbar;
        public static final int description_text_view = com.elrelor.R.id.description_text_view;
        public static final int favorite_btn = com.elrelor.R.id.favorite_btn;
        public static final int fragment = com.elrelor.R.id.fragment;
        public static final int header_view = com.elrelor.R.id.header_view;
        public static final int info_view = com.elrelor.R.id.info_view;
        public static final int more_btn = com.elrelor.R.id.more_btn;
        public static final int play_btn = com.elrelor.R.id.play_btn;
        public static final int recycler_view = com.elrelor.R.id.recycler_view;
        public static final int share_btn = com.elrelor.R.id.share_btn;
        public static final int share_link_btn = com.elrelor.R.id.share_link_btn;
        public static final int status_view = com.elrelor.R.id.status_view;
        public static final int thumbnail_view = com.elrelor.R.id.thumbnail_view;
        public static final int title_view = com.elrelor.R.id.title_view;
        public static final int toolbar = com.elrelor.R.id.toolbar;
    }
    public static final class layout {
        private layout() {
        }
        public static final int activity_utility = com.elrelor.R.layout.activity_utility;
        public static final int activity_ytmp_channel_items = com.elrelor.R.layout.activity_ytmp_channel_items;
        public static final int activity_ytmp_channels = com.elrelor.R.layout.activity_ytmp_channels;
        public static final int activity_ytmp_group = com.elrelor.R.layout.activity_ytmp_group;
        public static final int activity_ytmp_item_detail = com.elrelor.R.layout.activity_ytmp_item_detail;
    }
    public static final class menu {
        private menu() {
        }
        public static final int menu_ytmp_channel = com.elrelor.R.menu.menu_ytmp_channel;
        public static final int music_search = com.elrelor.R.menu.music_search;
    }
    public static final class string {
        private string() {
        }
        public static final int podcasts = com.elrelor.R.string.podcasts;
    }
}
