package dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.elrelor.R;

/**
 * Tells the user, once, that the photo-site tool reads only their own account and that too many
 * requests may get it limited.
 */
public class WarningDialog extends AlertDialog {
    public WarningDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.ins_warning_message));
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (d, w) -> dismiss());
    }
}
