/*
 * Non-cancelable dialog built from an Activity, with width ratio 0.82 and its own background.
 * Tapping action_button dismisses it, which is the only close path the dialog itself offers.
 */
package app.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.dalmelia.lib.uitls.DensityUtils;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

public class TapToDismissDialog extends Dialog {

    public TapToDismissDialog(Activity activity) {
        super(activity);
        this.setContentView(LayoutIds.dialog_tap_to_dismiss);
        setCancelable(false);

        DensityUtils.setWidthRatio(this.getWindow(), 0.82f);
        this.getWindow().setBackgroundDrawableResource(DrawableIds.tap_dismiss_dialog_bg);

        this.findViewById(ViewIds.action_button).setOnClickListener(this::onTapDismiss);
    }

    private void onTapDismiss(View view) {
        this.dismiss();
    }

}
