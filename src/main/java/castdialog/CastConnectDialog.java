package castdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalmelia.lib.uitls.DensityUtils;
import com.elrelor.R;

/**
 * Shown while a Cast session starts: "Connecting to <device>" with a spinner and a cancel button.
 */
public class CastConnectDialog extends Dialog {

    public CastConnectDialog(Context context, String deviceName) {
        super(context);
        int padding = DensityUtils.dp2px(context, 20);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding, padding, padding);
        TextView message = new TextView(context);
        message.setText(context.getString(R.string.cast_connecting, deviceName));
        root.addView(message);
        root.addView(new ProgressBar(context));
        Button cancel = new Button(context);
        cancel.setText(R.string.cast_cancel);
        cancel.setOnClickListener(v -> cancel());
        root.addView(cancel);
        setContentView(root);
    }

    /** Runs onCancel when the user cancels the dialog (button, back or outside touch). */
    public void setOnCancelListener(Runnable onCancel) {
        super.setOnCancelListener(dialog -> onCancel.run());
    }
}
