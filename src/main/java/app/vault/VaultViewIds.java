package app.vault;

import com.elrelor.R;

public final class VaultViewIds {
    public static final int addFileButton = R.id.add_file_button;
    public static final int cancelButton = R.id.cancel_button;
    public static final int confirmButton = R.id.confirm_button;
    public static final int left_img = R.id.left_img;
    public static final int lock_img = R.id.lock_img;
    public static final int messageText = R.id.message_text;
    public static final int pagerView = R.id.pager_view;
    public static final int right_img = R.id.right_img;
    public static final int tabContainerView = R.id.tab_container_view;
    public static final int tabLayoutView = R.id.tab_layout_view;
}
