package appres;

import com.elrelor.R;

public final class AppStrings {
    public static final int backup_shortcut_label = R.string.backup_shortcut_label;
}
