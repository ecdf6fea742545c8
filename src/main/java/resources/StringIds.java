package resources;

import com.elrelor.R;

public final class StringIds {
    public static final int app_name_primary = com.elrelor.R.string.app_name_primary;
    public static final int app_name_secondary = com.elrelor.R.string.app_name_secondary;
    public static final int download_guide_title = com.elrelor.R.string.download_guide_title;
    public static final int footer_first = com.elrelor.R.string.footer_first;
    public static final int footer_format = com.elrelor.R.string.footer_format;
    public static final int footer_second = com.elrelor.R.string.footer_second;
    public static final int guide_title = com.elrelor.R.string.guide_title;
    public static final int hint_basic = com.elrelor.R.string.hint_basic;
    public static final int hint_download = com.elrelor.R.string.hint_download;
    public static final int music_guide_footer = com.elrelor.R.string.music_guide_footer;
    public static final int music_guide_title = com.elrelor.R.string.music_guide_title;
    public static final int notice_arg = com.elrelor.R.string.notice_arg;
    public static final int notice_format = com.elrelor.R.string.notice_format;
    public static final int open_app_format = com.elrelor.R.string.open_app_format;
    public static final int step_open_format = com.elrelor.R.string.step_open_format;
    public static final int step_target = com.elrelor.R.string.step_target;
    public static final int confirm_delete = com.elrelor.R.string.confirm_delete;
    public static final int delete = com.elrelor.R.string.delete;
    public static final int list_title_end = com.elrelor.R.string.list_title_end;
    public static final int list_title_start = com.elrelor.R.string.list_title_start;
    public static final int no_selection = com.elrelor.R.string.no_selection;
}
