/*
 * Shows a fixed notice layout in a non-cancelable dialog at 80% width. The OK button, wired
 * directly in the constructor, is the only way to dismiss it.
 */
package app.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.dalmelia.lib.uitls.DensityUtils;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

public class NoticeDialog3 extends Dialog {
    public NoticeDialog3(Activity activity) {
        super(activity);
        setContentView(LayoutIds.dialogRecognizeNotice);
        setCancelable(false);
        DensityUtils.setWidthRatio(getWindow(), 0.8f);
        getWindow().setBackgroundDrawableResource(DrawableIds.dialogBackground);
        findViewById(ViewIds.okButton).setOnClickListener(v -> onCloseClick(v));
    }

    private void onCloseClick(View v) {
        dismiss();
    }
}
