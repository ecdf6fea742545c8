/*
 * Shows a modal dialog with clear and cancel buttons, sized to 85% of the screen's shorter side.
 * Either button dismisses it, and dismissing also finishes the hosting activity. The clear button
 * first calls ActivityUtils.clearData.
 */
package app.sticker.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.torlabex.whatsapp.sticker.util.ActivityUtils;
import com.dalmelia.lib.uitls.ThreadUtils;

import stickerres.DialogIds;
import stickerres.DialogLayouts;

public class ClearDataDialog extends Dialog {
    private View clearButton;
    private View cancelButton;

    private Activity activity;

    public ClearDataDialog(Context context) {
        super(context);

        // The cast requires an Activity context; any other Context throws ClassCastException here.
        activity = (Activity) context;

        setContentView(DialogLayouts.dialog_clear_data);
        bindViews();

        // With cancelling off, neither the back key nor an outside touch closes the dialog, so
        // only the two buttons reach dismiss.
        setCancelable(false);

        // On a 1080 by 1920 screen the shorter side is 1080, giving a width of 918 px in either
        // orientation.
        int width = Math.min(ThreadUtils.getScreenWidth(context), ThreadUtils.getScreenHeight(context));
        getWindow().setLayout((int)(width * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
    }

    private void bindViews() {
        clearButton = findViewById(DialogIds.btn_clear);
        cancelButton = findViewById(DialogIds.btn_cancel);

        clearButton.setOnClickListener(this::onClearClick);
        cancelButton.setOnClickListener(this::onCancelClick);
    }

    private void onClearClick(View v) {
        clearDataAndClose();
    }

    private void onCancelClick(View v) {
        closeDialog();
    }

    private void closeDialog() {
        dismiss();
    }

    private void clearDataAndClose() {
        // Data is cleared before dismiss, so the activity finishes only after clearing has been
        // called.
        ActivityUtils.clearData(getContext());
        dismiss();
    }

    // Closing the dialog also finishes the hosting activity
    @Override
    public void dismiss() {
        super.dismiss();
        activity.finish();
    }
}
