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
}
