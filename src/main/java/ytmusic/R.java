package ytmusic;

/** The app's R ids under this package's R, as its callers name them. */
public final class R {
    private R() {
    }
    public static final class anim {
        private anim() {
        }
        public static final int player_exit = com.elrelor.R.anim.player_exit;
    }
    public static final class color {
        private color() {
        }
        public static final int player_background = com.elrelor.R.color.player_background;
        public static final int player_main_color = com.elrelor.R.color.player_main_color;
    }
    public static final class drawable {
        private drawable() {
        }
        public static final int artist_placeholder = com.elrelor.R.drawable.artist_placeholder;
        public static final int ic_launcher_foreground = com.elrelor.R.drawable.ic_launcher_foreground;
        public static final int more2 = com.elrelor.R.drawable.more2;
    }
    public static final class id {
        private id() {
        }
        public static final int feedback_view = com.elrelor.R.id.feedback_view;
        public static final int gradient_view = com.elrelor.R.id.gradient_view;
        public static final int image = com.elrelor.R.id.image;
        public static final int infoTV = com.elrelor.R.id.infoTV;
        public static final int itemAction = com.elrelor.R.id.itemAction;
        public static final int lyric_play_view = com.elrelor.R.id.lyric_play_view;
        public static final int more = com.elrelor.R.id.more;
        public static final int more_view = com.elrelor.R.id.more_view;
        public static final int music_play_header_view = com.elrelor.R.id.music_play_header_view;
        public static final int my_header_view = com.elrelor.R.id.my_header_view;
        public static final int nameTV = com.elrelor.R.id.nameTV;
        public static final int pageItem = com.elrelor.R.id.pageItem;
        public static final int playBtn = com.elrelor.R.id.playBtn;
        public static final int play_menu_view = com.elrelor.R.id.play_menu_view;
        public static final int playlistAction = com.elrelor.R.id.playlistAction;
        public static final int radioBtn = com.elrelor.R.id.radioBtn;
        public static final int recyclerView = com.elrelor.R.id.recyclerView;
        public static final int root = com.elrelor.R.id.root;
        public static final int screen_bg_view = com.elrelor.R.id.screen_bg_view;
        public static final int screen_container_view = com.elrelor.R.id.screen_container_view;
        public static final int screen_cover_view = com.elrelor.R.id.screen_cover_view;
        public static final int seeAll = com.elrelor.R.id.seeAll;
        public static final int shuffleBtn = com.elrelor.R.id.shuffleBtn;
        public static final int subtitle_view = com.elrelor.R.id.subtitle_view;
        public static final int thumbImage = com.elrelor.R.id.thumbImage;
        public static final int titleTV = com.elrelor.R.id.titleTV;
        public static final int top_close_view = com.elrelor.R.id.top_close_view;
        public static final int top_left_view = com.elrelor.R.id.top_left_view;
        public static final int top_right_view = com.elrelor.R.id.top_right_view;
        public static final int viewPager2 = com.elrelor.R.id.viewPager2;
        public static final int youtube_music_panel_stub = com.elrelor.R.id.youtube_music_panel_stub;
        public static final int youtube_music_panel_view = com.elrelor.R.id.youtube_music_panel_view;
        public static final int youtube_music_play_control_view = com.elrelor.R.id.youtube_music_play_control_view;
        public static final int yt_music_panel_view = com.elrelor.R.id.yt_music_panel_view;
    }
    public static final class layout {
        private layout() {
        }
        public static final int fragment_lyrics_layout = com.elrelor.R.layout.fragment_lyrics_layout;
        public static final int fragment_music_player_layout = com.elrelor.R.layout.fragment_music_player_layout;
        public static final int fragment_video_music_player_layout = com.elrelor.R.layout.fragment_video_music_player_layout;
        public static final int fragment_video_player_layout = com.elrelor.R.layout.fragment_video_player_layout;
        public static final int ytm_holder_common_artist_item = com.elrelor.R.layout.ytm_holder_common_artist_item;
        public static final int ytm_view_relate_similiar = com.elrelor.R.layout.ytm_view_relate_similiar;
        public static final int ytm_view_relate_songs = com.elrelor.R.layout.ytm_view_relate_songs;
        public static final int ytm_view_search_group = com.elrelor.R.layout.ytm_view_search_group;
        public static final int ytm_view_search_top_result = com.elrelor.R.layout.ytm_view_search_top_result;
    }
    public static final class string {
        private string() {
        }
        public static final int album = com.elrelor.R.string.album;
        public static final int artist = com.elrelor.R.string.artist;
        public static final int episode = com.elrelor.R.string.episode;
        public static final int music_not_support = com.elrelor.R.string.music_not_support;
        public static final int no_more_songs = com.elrelor.R.string.no_more_songs;
        public static final int playlist = com.elrelor.R.string.playlist;
        public static final int podcast = com.elrelor.R.string.podcast;
        public static final int song = com.elrelor.R.string.song;
        public static final int video = com.elrelor.R.string.video;
    }
}
