/*
 * Plain dialog with a single button that dismisses it, sized to 80% of the shorter screen side and
 * left cancelable, so back also closes it.
 */
package app.ui.dialog;

import app.res.ids.LayoutIds2;
import app.res.ids.ViewIds;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dalmelia.lib.uitls.ThreadUtils;

public class CloseOnlyDialog extends Dialog {
    public CloseOnlyDialog(Context context) {
        super(context);
        setContentView(LayoutIds2.dialog_close_only);
        int height = ThreadUtils.getScreenHeight(context);
        int width = ThreadUtils.getScreenWidth(context);
        int min = Math.min(width, height);
        getWindow().setLayout((int) (min * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        findViewById(ViewIds.dismiss_btn).setOnClickListener(view -> onCloseClick(view));
    }

    private void onCloseClick(View view) {
        // Only closes the dialog; unlike the exit dialogs here it finishes no activity.
        dismiss();
    }
}
