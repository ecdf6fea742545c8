/*
 * Shows a non-cancelable notice whose tip text is the service-notice string formatted with a fixed
 * service name, drawn on a custom window background. Because setCancelable(false) blocks the
 * default back handling, a key listener restores dismissal on back.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.TextView;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

public class DeezerNoticeDialog extends Dialog {
    public DeezerNoticeDialog(Context context) {
        super(context);

        this.setContentView(LayoutIds.dialogDeezerNotice);
        setCancelable(false);
        TextView tipView = findViewById(ViewIds.tipText);
        tipView.setText(context.getString(StringIds.serviceNotice, "Deezer"));
        getWindow().setBackgroundDrawable(context.getDrawable(DrawableIds.deezerNoticeBackground));

        setOnKeyListener(this::onKeyPressed);
    }

    /**
     * Only the back key's ACTION_UP dismisses, so the matching down event does nothing. Returning
     * false leaves every key event unconsumed.
     */
    private boolean onKeyPressed(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            dismiss();
        }
        return false;
    }
}
