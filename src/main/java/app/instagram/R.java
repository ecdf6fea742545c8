package app.instagram;

/** The app's R ids under this package's R, as its callers name them. */
public final class R {
    private R() {
    }
    public static final class drawable {
        private drawable() {
        }
        public static final int avatar_placeholder = com.elrelor.R.drawable.avatar_placeholder;
        public static final int image_placeholder = com.elrelor.R.drawable.image_placeholder;
    }
    public static final class id {
        private id() {
        }
        public static final int avatar = com.elrelor.R.id.avatar;
        public static final int caption = com.elrelor.R.id.caption;
        public static final int comment_count = com.elrelor.R.id.comment_count;
        public static final int cover_image = com.elrelor.R.id.cover_image;
        public static final int download_btn = com.elrelor.R.id.download_btn;
        public static final int follow_btn = com.elrelor.R.id.follow_btn;
        public static final int item_container = com.elrelor.R.id.item_container;
        public static final int like_count = com.elrelor.R.id.like_count;
        public static final int media_container = com.elrelor.R.id.media_container;
        public static final int name = com.elrelor.R.id.name;
        public static final int options_btn = com.elrelor.R.id.options_btn;
        public static final int page_indicator = com.elrelor.R.id.page_indicator;
        public static final int publish_time = com.elrelor.R.id.publish_time;
        public static final int repost_btn = com.elrelor.R.id.repost_btn;
        public static final int save_btn = com.elrelor.R.id.save_btn;
        public static final int tray_avatar = com.elrelor.R.id.tray_avatar;
        public static final int tray_time = com.elrelor.R.id.tray_time;
        public static final int username = com.elrelor.R.id.username;
        public static final int view_pager = com.elrelor.R.id.view_pager;
    }
    public static final class layout {
        private layout() {
        }
        public static final int item_ins_highlight = com.elrelor.R.layout.item_ins_highlight;
        public static final int item_ins_post = com.elrelor.R.layout.item_ins_post;
        public static final int item_ins_tray = com.elrelor.R.layout.item_ins_tray;
        public static final int item_ins_user = com.elrelor.R.layout.item_ins_user;
    }
    public static final class string {
        private string() {
        }
        public static final int page_indicator_format = com.elrelor.R.string.page_indicator_format;
    }
}
