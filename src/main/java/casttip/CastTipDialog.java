package casttip;

import android.app.AlertDialog;
import android.content.Context;

import com.elrelor.R;

/**
 * Tells the user, once, that the video can be played on a TV or speaker in the same network.
 * Dismissing it hands on to the cast route button.
 */
public class CastTipDialog extends AlertDialog {

    public CastTipDialog(Context context) {
        super(context);
        setTitle(R.string.cast_tip_title);
        setMessage(context.getString(R.string.cast_tip_message));
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (dialog, which) -> dismiss());
    }
}
