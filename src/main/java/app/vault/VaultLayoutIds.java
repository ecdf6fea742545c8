package app.vault;

import com.elrelor.R;

public final class VaultLayoutIds {
    public static final int confirmDialog = R.layout.vault_confirm_dialog;
    public static final int contentLayout = R.layout.vault_content_layout;
    public static final int headerLayout = R.layout.vault_header_layout;
    public static final int open_anim_view = R.layout.open_anim_view;
    public static final int progressDialog = R.layout.vault_progress_dialog;
    public static final int tabbedLayout = R.layout.vault_tabbed_layout;
}
