package dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.elrelor.R;

/**
 * How the floating lyrics work and what each permission they ask for is used for.
 */
public class HelpDialog extends AlertDialog {
    public HelpDialog(Context context) {
        super(context);
        setTitle(R.string.lyric_help_title);
        setMessage(context.getString(R.string.lyric_help_message));
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (d, w) -> dismiss());
    }
}
