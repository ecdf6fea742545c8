package appstrings;

import com.elrelor.R;

/**
 * Resource ids that callers name through this holder.
 */
public final class StringIds {
    private StringIds() {
    }

    public static final int installAppTip = R.string.install_app_tip;
}
