/*
 * Shows a non-cancelable message dialog at 75% of the window width. The OK button is the only way
 * to close it, and its click reaches dismiss through onCloseClick and close.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.dalmelia.lib.uitls.DensityUtils;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

public class ConfirmDialog extends Dialog {
    private View closeButton;

    public ConfirmDialog(Context context) {
        super(context);
        setContentView(LayoutIds.dialogConfirm);
        initViews();
        // Back presses and outside taps are ignored, which leaves the OK button as the only way
        // out.
        setCancelable(false);
        DensityUtils.setWidthRatio(getWindow(), 0.75f);
        getWindow().setBackgroundDrawable(context.getDrawable(DrawableIds.dialogBackground));
    }

    private void initViews() {
        closeButton = findViewById(ViewIds.okButton);
        closeButton.setOnClickListener(this::onCloseClick);
    }

    private void onCloseClick(View v) {
        close();
    }

    private void close() {
        dismiss();
    }
}
