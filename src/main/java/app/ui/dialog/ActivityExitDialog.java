/*
 * Non-cancelable dialog with one confirm button whose dismissal always finishes the activity that
 * created it.
 */
package app.ui.dialog;

import app.res.ids.DrawableIds;
import app.res.ids.LayoutIds2;
import app.res.ids.ViewIds;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dalmelia.lib.uitls.ThreadUtils;

public class ActivityExitDialog extends Dialog {
    private Activity host;
    private View confirmButton;

    public ActivityExitDialog(Context context) {
        super(context);
        // The context must be an Activity or this cast throws ClassCastException; it is kept so
        // dismiss can finish it.
        host = (Activity) context;
        setContentView(LayoutIds2.dialog_activity_exit);
        initViews();
        int height = ThreadUtils.getScreenHeight(context);
        int width = ThreadUtils.getScreenWidth(context);
        // Width is 85% of the shorter screen side, e.g. a 1080 px side gives (int) 918.0 = 918.
        int min = Math.min(width, height);
        setCancelable(false);
        getWindow().setLayout((int) (min * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawable(context.getDrawable(DrawableIds.bg_dialog));
    }

    private void initViews() {
        confirmButton = findViewById(ViewIds.action_btn);
        confirmButton.setOnClickListener(view -> onConfirmClick(view));
    }

    private void onConfirmClick(View view) {
        confirm();
    }

    private void confirm() {
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Finishing here means every dismissal, from the button or from code, also closes the host
        // activity.
        host.finish();
    }
}
