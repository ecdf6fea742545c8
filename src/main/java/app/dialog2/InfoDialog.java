/*
 * Shows an informational layout in a dialog at 86% width on the shared dialog background. The OK
 * button dismisses it, and because cancelability keeps the Dialog default, back presses and
 * outside taps also close it.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.dalmelia.lib.uitls.DensityUtils;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

public class InfoDialog extends Dialog {
    private View textView;
    private View closeButton;

    public InfoDialog(Context context) {
        super(context);
        setContentView(LayoutIds.dialogInfo);
        initViews();
        DensityUtils.setWidthRatio(getWindow(), 0.86f);
        getWindow().setBackgroundDrawable(context.getDrawable(DrawableIds.dialogBackground));
    }

    private void initViews() {
        textView = findViewById(ViewIds.contentText);
        closeButton = findViewById(ViewIds.okButton);
        // The click handler routes through close to dismiss, so any work that must happen on
        // closing belongs in close.
        closeButton.setOnClickListener(this::onCloseClick);
    }

    private void onCloseClick(View v) {
        close();
    }

    private void close() {
        dismiss();
    }
}
