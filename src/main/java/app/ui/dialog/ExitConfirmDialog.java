/*
 * Asks whether to leave, with the exit_confirm_target string formatted into the message. Both
 * buttons go through dismiss, which finishes the host activity passed in, so the activity closes
 * whichever button is chosen. Confirming also calls NetworkChecker.requestOverlay after the
 * dismissal.
 */
package app.ui.dialog;

import app.res.ids.CommonStringIds;
import app.res.ids.DrawableIds;
import app.res.ids.LayoutIds2;
import app.res.ids.ViewIds;

import network.NetworkChecker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalmelia.lib.uitls.ThreadUtils;

public class ExitConfirmDialog extends Dialog {
    private Activity host;
    private TextView messageView;
    private View okButton;
    private View cancelButton;

    /**
     * host is passed separately from context, so the dialog can be built on one context while
     * finishing a given activity.
     */
    public ExitConfirmDialog(Context context, Activity host) {
        super(context);
        this.host = host;
        setContentView(LayoutIds2.dialog_exit_confirm);
        initViews();
        // exit_confirm_target is substituted as the format argument of exit_confirm_message.
        String message = context.getString(CommonStringIds.exit_confirm_message, context.getString(CommonStringIds.exit_confirm_target));
        messageView.setText(message);
        int height = ThreadUtils.getScreenHeight(context);
        int width = ThreadUtils.getScreenWidth(context);
        int min = Math.min(width, height);
        getWindow().setLayout(
                (int) (min * 0.82),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawable(context.getDrawable(DrawableIds.bg_dialog));
    }

    private void initViews() {
        messageView = findViewById(ViewIds.content_tv);
        okButton = findViewById(ViewIds.action_btn);
        cancelButton = findViewById(ViewIds.cancel_btn);
        okButton.setOnClickListener(view -> onOkClick(view));
        cancelButton.setOnClickListener(view -> onCancelClick(view));
    }

    private void onOkClick(View view) {
        confirm();
    }

    private void onCancelClick(View view) {
        decline();
    }

    private void decline() {
        dismiss();
    }

    private void confirm() {
        dismiss();
        // Runs after dismiss, so the host has already been asked to finish; it uses the dialog's
        // own context.
        NetworkChecker.requestOverlay(getContext());
    }

    @Override
    public void dismiss() {
        super.dismiss();
        host.finish();
    }
}
