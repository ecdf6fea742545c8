/*
 * Shows a fixed prompt layout at 80% of the window width that the back key and outside touches
 * cannot close, so its single action button is the only way to dismiss it.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.dalmelia.lib.uitls.DensityUtils;

import res.AppIds;
import res.AppLayouts;
import res.DrawableRes;

public class ActivityPromptDialog extends Dialog {
    public ActivityPromptDialog(Activity activity) {
        super(activity);

        setContentView(AppLayouts.dialog_activity_prompt);
        setCancelable(false);

        DensityUtils.setWidthRatio(getWindow(), 0.8f);
        getWindow().setBackgroundDrawableResource(DrawableRes.dialog_bg);

        findViewById(AppIds.action_btn).setOnClickListener(this::onCloseClicked);
    }

    private void onCloseClicked(View view) {
        this.dismiss();
    }
}
