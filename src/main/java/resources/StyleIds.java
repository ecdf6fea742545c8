package resources;

import com.elrelor.R;

/**
 * Resource ids that callers name through this holder.
 */
public final class StyleIds {
    private StyleIds() {
    }

    public static final int alertDialogTheme = R.style.alert_dialog_theme;
    public static final int dialogTheme = R.style.dialog_theme;
}
