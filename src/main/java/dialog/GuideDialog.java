package dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.elrelor.R;

/**
 * A one-page usage tip: how to find media in the browser, download it and use it, for example as
 * a ringtone.
 */
public class GuideDialog extends AlertDialog {
    public GuideDialog(Context context) {
        super(context);
        setTitle(R.string.guide_dialog_title);
        setMessage(context.getString(R.string.guide_dialog_message));
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (d, w) -> dismiss());
    }
}
