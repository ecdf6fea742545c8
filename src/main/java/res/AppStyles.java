package res;

import com.elrelor.R;

/** The app's style resources under the names its callers use. */
public final class AppStyles {
    public static final int dialog_theme = R.style.dialog_theme;
}
