package res;

import com.elrelor.R;

public final class Layouts {
    private Layouts() {
    }
    public static final int floatImportTipView = R.layout.float_import_tip_view;
    public static final int requestPermissionView = R.layout.request_permission_view;
    public static final int activity_music_share_lyric = R.layout.activity_music_share_lyric;
    public static final int activity_play_main = R.layout.activity_play_main;
    public static final int playMenuView = R.layout.play_menu_view;
    public static final int activity_ins_helper = R.layout.activity_ins_helper;
    public static final int view_ins_empty = R.layout.view_ins_empty;
    public static final int view_ins_main_item = R.layout.view_ins_main_item;
    public static final int activityInsMain = R.layout.activity_ins_main;
    public static final int activityInsProfile = R.layout.activity_ins_profile;
    public static final int activityInsRepost = R.layout.activity_ins_repost;
    public static final int activityPosts = R.layout.activity_posts;
    public static final int activitySearchUser = R.layout.activity_search_user;
    public static final int activityUserList = R.layout.activity_user_list;
    public static final int activity_ins_feeds = R.layout.activity_ins_feeds;
    public static final int activity_ins_follow_analysis = R.layout.activity_ins_follow_analysis;
    public static final int activity_ins_guide = R.layout.activity_ins_guide;
    public static final int activity_ins_highlights_story = R.layout.activity_ins_highlights_story;
    public static final int emptyPostsView = R.layout.empty_posts_view;
    public static final int emptyUsersView = R.layout.empty_users_view;
    public static final int fragmentIgtv = R.layout.fragment_igtv;
    public static final int fragmentMediaItem = R.layout.fragment_media_item;
    public static final int ins_empty_view = R.layout.ins_empty_view;
    public static final int itemInsPost = R.layout.item_ins_post;
    public static final int itemInsUser = R.layout.item_ins_user;
    public static final int itemUserGroup = R.layout.item_user_group;
    public static final int view_ins_preview_item = R.layout.view_ins_preview_item;
    public static final int view_ins_video = R.layout.view_ins_video;
    public static final int view_story_tray = R.layout.view_story_tray;
}
