/*
 * Shows a dialog with a confirm button and a cancel button, and reports the choice to one optional
 * listener. Confirm closes the dialog and then calls onConfirm. Cancel only calls onCancel and
 * leaves the dialog showing, so the listener decides when it closes.
 */
package app.dialog4;

import app.vault.VaultDrawableIds;
import app.vault.VaultLayoutIds;
import app.vault.VaultViewIds;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class ConfirmDialog extends Dialog {
    private View confirmButton;
    private View cancelButton;
    public ConfirmListener listener;

    public ConfirmDialog(Context context) {
        super(context);
        setContentView(VaultLayoutIds.confirmDialog);

        bindViews();
        // With cancelable off, back presses and outside taps do not close the dialog, so the two
        // buttons are the only way out.
        setCancelable(false);
        getWindow().setBackgroundDrawable(context.getDrawable(VaultDrawableIds.dialogBackground));
    }

    private void bindViews() {
        confirmButton = findViewById(VaultViewIds.confirmButton);
        cancelButton = findViewById(VaultViewIds.cancelButton);
        cancelButton.setOnClickListener(this::onCancelClicked);
        confirmButton.setOnClickListener(this::onConfirmClicked);
    }

    private void onCancelClicked(View view) {
        notifyCancel();
    }

    private void onConfirmClicked(View view) {
        notifyConfirm();
    }

    private void notifyCancel() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    private void notifyConfirm() {
        // Dismissing first means the listener runs with the dialog already closed, and confirm
        // still closes it when no listener is set.
        dismiss();
        if (listener != null) {
            listener.onConfirm();
        }
    }

    public void setListener(ConfirmListener confirmListener) {
        listener = confirmListener;
    }

    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }
}
