/*
 * Non-cancelable message prompt at 80% width with a single action button that dismisses it. It
 * accepts any Context rather than an Activity, but otherwise has the same fixed setup as the other
 * prompts.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.dalmelia.lib.uitls.DensityUtils;

import res.AppIds;
import res.AppLayouts;
import res.DrawableRes;

public class PromptDialog extends Dialog {
    public PromptDialog(Context context) {
        super(context);

        setContentView(AppLayouts.dialog_prompt);
        setCancelable(false);

        DensityUtils.setWidthRatio(getWindow(), 0.8f);
        getWindow().setBackgroundDrawableResource(DrawableRes.dialog_bg);

        findViewById(AppIds.action_btn).setOnClickListener(this::onCloseClicked);
    }

    private void onCloseClicked(View view) {
        dismiss();
    }
}
