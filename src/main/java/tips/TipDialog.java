package tips;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A plain notice: the message and one button that closes it.
 */
public class TipDialog extends AlertDialog {

    public TipDialog(Context context, String message) {
        super(context);
        setMessage(message);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (dialog, which) -> dismiss());
    }
}
