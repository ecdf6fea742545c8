package appres;

import com.elrelor.R;

public final class DrawableRes {
    public static final int backup_shortcut_icon = R.drawable.backup_shortcut_icon;
}
