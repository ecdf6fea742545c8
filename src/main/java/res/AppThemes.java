package res;

import com.elrelor.R;

/** The app's style resources under the names its callers use. */
public final class AppThemes {
    public static final int alert_dialog_theme = R.style.alert_dialog_theme;
    public static final int dialog_theme = R.style.dialog_theme;
}
