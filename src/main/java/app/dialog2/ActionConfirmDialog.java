/*
 * Shows a cancelable two-button dialog sized with DensityUtils.setWidthRatio at 0.78. The action
 * button closes it and then notifies an optional OnConfirmListener, while the close button only
 * dismisses it.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.dalmelia.lib.uitls.DensityUtils;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

public class ActionConfirmDialog extends Dialog {

    private View confirmView;
    private View cancelView;

    public ActionConfirmDialog(Context context) {
        super(context);

        setContentView(LayoutIds.dialog_action_confirm);
        initViews();
        setCancelable(true);

        DensityUtils.setWidthRatio(this.getWindow(), 0.78f);
        this.getWindow().setBackgroundDrawable(context.getDrawable(DrawableIds.dialog_bg));
    }

    private void initViews() {
        confirmView = findViewById(ViewIds.action_button);
        cancelView = findViewById(ViewIds.close_button);

        confirmView.setOnClickListener(this::onConfirmClick);
        cancelView.setOnClickListener(this::onCancelClick);
    }

    private void onConfirmClick(View view) {
        confirm();
    }

    private void onCancelClick(View view) {
        close();
    }

    /**
     * Dismisses before notifying, so the listener runs with the dialog already closed. If no
     * listener was ever set, confirming behaves exactly like cancelling.
     */
    private void confirm() {
        this.dismiss();
        if (this.listener != null) {
            this.listener.onConfirm();
        }
    }

    private void close() {
        this.dismiss();
    }


    public interface OnConfirmListener {
        void onConfirm();
    }

    /**
     * Stays null until setOnConfirmListener is called, and each call replaces the previous
     * listener.
     */
    private OnConfirmListener listener;

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }
}
