package app.vault;

import com.elrelor.R;

public final class VaultStringIds {
    public static final int exportAction = R.string.vault_export_action;
    public static final int moveAction = R.string.vault_move_action;
}
