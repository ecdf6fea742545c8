/*
 * Non-cancelable dialog at width ratio 0.8 whose single action button is the only control in it
 * that closes it. setCancelable(false) makes back presses do nothing.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.dalmelia.lib.uitls.DensityUtils;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

public class ConfirmCloseDialog extends Dialog {

    private View closeView;

    public ConfirmCloseDialog(Context context) {
        super(context);
        setContentView(LayoutIds.dialog_confirm_close);
        initViews();
        setCancelable(false);
        DensityUtils.setWidthRatio(this.getWindow(), 0.8f);
        this.getWindow().setBackgroundDrawable(context.getDrawable(DrawableIds.dialog_bg));
    }

    private void initViews() {
        // The action_button id serves as the close control in this layout.
        closeView = findViewById(ViewIds.action_button);
        closeView.setOnClickListener(this::onCloseClick);
    }

    private void onCloseClick(View view) {
        dismissDialog();
    }

    private void dismissDialog() {
        this.dismiss();
    }

}
