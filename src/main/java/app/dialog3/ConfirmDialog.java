/*
 * A dialog that cannot be cancelled, with OK and Cancel buttons, that reports the user's choice to
 * one optional listener. Cancel dismisses at once and reports -1. OK starts a PromptManager prompt
 * for REQUEST_OVERLAY and passes this dialog as the prompt's listener. When that prompt answers,
 * the dialog dismisses and reports REQUEST_OVERLAY. Every dismissal, whichever path causes it,
 * also releases the PromptManager instance.
 */
package app.dialog3;

import prompt.PromptManager;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.galvalia.music.widget.DialogButtonIds;
import com.galvalia.music.widget.DialogDrawables;
import com.galvalia.music.widget.WidgetLayoutIds;
import com.dalmelia.lib.uitls.DensityUtils;

import network.NetworkChecker;

public class ConfirmDialog extends Dialog implements PromptManager.PromptListener {
    private View okButton;
    private View cancelButton;

    /**
     * Receives the final result. It may stay null, in which case the dialog still closes but the
     * result goes nowhere.
     */
    private PromptManager.PromptListener listener;

    public ConfirmDialog(Context context) {
        super(context);

        setContentView(WidgetLayoutIds.layoutStandard);
        bindViews();
        // Because the dialog cannot be cancelled, the back key does not close it, so closing is
        // driven through the button handlers.
        setCancelable(false);
        DensityUtils.setDimAmount(getWindow(), 0.8f);
        getWindow().setBackgroundDrawable(context.getDrawable(DialogDrawables.DIALOG_BACKGROUND));
    }

    private void bindViews() {
        okButton = findViewById(DialogButtonIds.OK_BUTTON);
        cancelButton = findViewById(DialogButtonIds.CANCEL_BUTTON);
        okButton.setOnClickListener(this::onOkClicked);
        cancelButton.setOnClickListener(this::onCancelClicked);
    }

    private void onOkClicked(View view) {
        confirm();
    }

    private void onCancelClicked(View view) {
        cancelDialog();
    }

    private void cancelDialog() {
        // Dismissing first means the PromptManager is released before the listener hears -1.
        dismiss();
        if (listener != null) {
            listener.onPromptResult(-1);
        }
    }

    private void confirm() {
        NetworkChecker.hasOverlayPermission(getContext());
        // This dialog is the prompt's listener, so its onPromptResult is what closes the dialog.
        PromptManager.getInstance(getContext()).prompt(PromptManager.REQUEST_OVERLAY, this);
    }

    /**
     * requestCode is never read, so whatever code the prompt passes, the outer listener always
     * receives REQUEST_OVERLAY.
     */
    @Override
    public void onPromptResult(int requestCode) {
        dismiss();
        if (listener != null) {
            listener.onPromptResult(PromptManager.REQUEST_OVERLAY);
        }
    }

    @Override
    public void dismiss() {
        // The window closes first, then the PromptManager is released. Both result paths call this
        // method, so a prompt started by OK is released as soon as its result arrives.
        super.dismiss();
        PromptManager.getInstance(getContext()).release();
    }

    /**
     * Set this before a button is tapped, because each path reads the field only at the moment its
     * result is delivered.
     */
    public void setListener(PromptManager.PromptListener listener) {
        this.listener = listener;
    }
}
