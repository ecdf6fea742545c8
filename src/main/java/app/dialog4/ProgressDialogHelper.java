package app.dialog4;

import com.dalmelia.lib.uitls.DialogUtils;
import app.vault.VaultLayoutIds;
import app.vault.VaultViewIds;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
                // A dialog closed by back or an outside tap keeps its reference; show builds a new
                // one once it no longer shows.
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
            // While a dialog shows, another show call does nothing, so repeated calls never stack
            // dialogs. The content view leaves a closed dialog before it joins the new one.
            if (alertDialog == null || !alertDialog.isShowing()) {
                if (contentView.getParent() != null) {
                    ((ViewGroup) contentView.getParent()).removeView(contentView);
                }
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(lowerContext);
                dialogBuilder.setView(contentView);
                alertDialog = DialogUtils.show(lowerContext, dialogBuilder, true);
            }
        } catch (Exception ignored) {
        }
    }
}
