package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.elrelor.R;

/**
 * Tells that a screen's content could not be loaded; closing it leaves the screen.
 */
public class LoadFailedDialog extends AlertDialog {

    public LoadFailedDialog(Activity activity) {
        super(activity);
        setMessage(activity.getString(R.string.load_failed));
        setButton(BUTTON_POSITIVE, activity.getString(android.R.string.ok), (dialog, which) -> activity.finish());
        setOnCancelListener(dialog -> activity.finish());
    }
}
