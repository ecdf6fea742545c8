package dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.elrelor.R;

import api.ApiUrls;

/** Asks before the streaming site's sign-in page is opened; runs the confirm action on OK. */
public class LoginConfirmDialog {
    private final AlertDialog.Builder builder;
    private Runnable onConfirm;

    public LoginConfirmDialog(Context context) {
        builder = new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.yt_login_confirm, ApiUrls.getSiteName()))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    if (onConfirm != null) {
                        onConfirm.run();
                    }
                });
    }

    public void setOnConfirm(Runnable onConfirm) {
        this.onConfirm = onConfirm;
    }

    public void show() {
        builder.show();
    }
}
