package app.dialog4;

import com.dalmelia.lib.uitls.DialogUtils;
import app.vault.VaultLayoutIds;
import app.vault.VaultViewIds;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityUtils;

/**
 * Holds one reusable progress dialog. The content view is inflated once with the application
 * context, so setMessage works both before and after show.
 */
public class ProgressDialogHelper {

    private AlertDialog alertDialog;
    private View contentView = LayoutInflater.from(Framework.getContext()).inflate(VaultLayoutIds.progressDialog, null);

    public void dismiss() {
        try {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
                // The reference is cleared only when the dialog was showing. Only a cleared
                // reference lets show build a new dialog.
                alertDialog = null;
            }
        } catch (Exception ignored) {
        }
    }

    public void setMessage(String content) {
        TextView textView = contentView.findViewById(VaultViewIds.messageText);
        textView.setText(content);
    }

    public void show(Context context) {
        try {
            Context lowerContext = ActivityUtils.resolveContext(context);
            // While a dialog is held, another show call does nothing, so repeated calls never
            // stack dialogs.
            if (alertDialog == null) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(lowerContext);
                dialogBuilder.setView(contentView);
                alertDialog = DialogUtils.show(lowerContext, dialogBuilder, true);
            }
        } catch (Exception ignored) {
        }
    }
}
