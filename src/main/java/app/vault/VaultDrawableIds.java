package app.vault;

import com.elrelor.R;

public final class VaultDrawableIds {
    public static final int dialogBackground = R.drawable.vault_dialog_background;
    public static final int exportIcon = R.drawable.vault_export_icon;
    public static final int moveIcon = R.drawable.vault_move_icon;
}
