/*
 * Shows a static info layout at 85% width on its own background drawable. The dismiss button
 * reaches dismiss through onCloseClick and close, and back presses and outside taps close it too.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.dalmelia.lib.uitls.DensityUtils;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

public class SimpleInfoDialog extends Dialog {
    public SimpleInfoDialog(Context context) {
        super(context);
        setContentView(LayoutIds.dialogSimpleInfo);
        initViews();
        DensityUtils.setWidthRatio(getWindow(), 0.85f);

        getWindow().setBackgroundDrawable(context.getDrawable(DrawableIds.infoDialogBackground));
    }

    private void initViews() {
        findViewById(ViewIds.dismissButton).setOnClickListener(v -> onCloseClick(v));
    }

    private void close() {
        dismiss();
    }

    private void onCloseClick(View v) {
        close();
    }
}
