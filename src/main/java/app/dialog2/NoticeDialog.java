/*
 * Shows a non-cancelable notice at 85% of the window width on a custom background, with a close
 * button that dismisses it.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

import com.dalmelia.lib.uitls.DensityUtils;

public class NoticeDialog extends Dialog {
    public NoticeDialog(Context context) {
        super(context);

        setContentView(LayoutIds.dialogNotice);
        bindViews();
        // Back presses and outside touches cannot close it, so the close button listener set in
        // bindViews is the only exit.
        setCancelable(false);
        DensityUtils.setWidthRatio(getWindow(), 0.85f);
        getWindow().setBackgroundDrawable(context.getDrawable(DrawableIds.noticeBackground));
    }

    private void bindViews() {
        findViewById(ViewIds.closeButton).setOnClickListener(this::onCloseClick);
    }

    private void onCloseClick(View view) {
        dismissDialog();
    }

    private void dismissDialog() {
        dismiss();
    }
}
