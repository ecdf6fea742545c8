package p3;

import com.elrelor.R;

public final class StringIds {
    private StringIds() {
    }
    public static final int deleteButton = com.elrelor.R.string.delete_button;
    public static final int deleteConfirmMessage = com.elrelor.R.string.delete_confirm_message;
    public static final int deviceItem = com.elrelor.R.string.device_item;
    public static final int msg_search_failed = com.elrelor.R.string.msg_search_failed;
    public static final int removedToast = com.elrelor.R.string.removed_toast;
    public static final int sexItem = com.elrelor.R.string.sex_item;
    public static final int tmdbItem = com.elrelor.R.string.tmdb_item;
    public static final int viewCountFormat = com.elrelor.R.string.view_count_format;
}
