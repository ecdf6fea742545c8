/*
 * Non-cancelable dialog at width ratio 0.75 that only its action button closes. Because
 * setCancelable(false) is set, back presses do nothing.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.dalmelia.lib.uitls.DensityUtils;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

public class TapCloseDialog extends Dialog {

    private View closeView;

    public TapCloseDialog(Context context) {
        super(context);
        setContentView(LayoutIds.dialog_tap_close);
        initViews();
        setCancelable(false);
        DensityUtils.setWidthRatio(this.getWindow(), 0.75f);
        this.getWindow().setBackgroundDrawable(context.getDrawable(DrawableIds.dialog_bg));
    }

    private void initViews() {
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
