package dialog;

import android.app.Dialog;

/**
 * Holds the one dialog shown through it, so a view inside that dialog can close it.
 */
public final class DialogManager {
    private static final DialogManager INSTANCE = new DialogManager();

    private Dialog current;

    private DialogManager() {
    }

    public static DialogManager getInstance() {
        return INSTANCE;
    }

    /** Shows the dialog in place of the one shown before. */
    public void show(Dialog dialog) {
        dismiss();
        current = dialog;
        dialog.show();
    }

    public void dismiss() {
        if (current != null) {
            if (current.isShowing()) {
                current.dismiss();
            }
            current = null;
        }
    }
}
