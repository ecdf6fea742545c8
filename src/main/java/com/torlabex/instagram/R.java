package com.torlabex.instagram;

/** The app's R ids under this package's R, as its callers name them. */
public final class R {
    private R() {
    }
    public static final class array {
        private array() {
        }
        public static final int user_feed_tabs = com.elrelor.R.array.user_feed_tabs;
    }
    public static final class dimen {
        private dimen() {
        }
        public static final int avatar_size = com.elrelor.R.dimen.avatar_size;
    }
    public static final class id {
        private id() {
        }
        public static final int close_btn = com.elrelor.R.id.close_btn;
        public static final int content_container = com.elrelor.R.id.content_container;
        public static final int download_btn = com.elrelor.R.id.download_btn;
        public static final int feed_view_pager = com.elrelor.R.id.feed_view_pager;
        public static final int header_view = com.elrelor.R.id.header_view;
        public static final int index_tv = com.elrelor.R.id.index_tv;
        public static final int loading_view = com.elrelor.R.id.loading_view;
        public static final int repost_btn = com.elrelor.R.id.repost_btn;
        public static final int share_btn = com.elrelor.R.id.share_btn;
        public static final int story_view_pager = com.elrelor.R.id.story_view_pager;
        public static final int tab_layout = com.elrelor.R.id.tab_layout;
        public static final int tray_recycler_view = com.elrelor.R.id.tray_recycler_view;
    }
    public static final class layout {
        private layout() {
        }
        public static final int activity_ins_share = com.elrelor.R.layout.activity_ins_share;
        public static final int activity_ins_story_preview = com.elrelor.R.layout.activity_ins_story_preview;
        public static final int activity_ins_tray_list = com.elrelor.R.layout.activity_ins_tray_list;
        public static final int activity_ins_user_feed_data = com.elrelor.R.layout.activity_ins_user_feed_data;
        public static final int layout_empty_view = com.elrelor.R.layout.layout_empty_view;
    }
    public static final class menu {
        private menu() {
        }
        public static final int menu_user_feed = com.elrelor.R.menu.menu_user_feed;
    }
    public static final class string {
        private string() {
        }
        public static final int load_failed = com.elrelor.R.string.load_failed;
        public static final int operation_failed = com.elrelor.R.string.operation_failed;
        public static final int page_index_format = com.elrelor.R.string.page_index_format;
        public static final int story_tray_title = com.elrelor.R.string.story_tray_title;
        public static final int story_viewers = com.elrelor.R.string.story_viewers;
        public static final int unfollowers = com.elrelor.R.string.unfollowers;
        public static final int watch_story_tip_message = com.elrelor.R.string.watch_story_tip_message;
        public static final int watch_story_tip_title = com.elrelor.R.string.watch_story_tip_title;
    }
}
