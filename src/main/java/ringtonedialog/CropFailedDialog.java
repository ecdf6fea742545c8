package ringtonedialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.elrelor.R;

/**
 * Tells that the cut failed and offers the whole track as the ringtone instead.
 */
public class CropFailedDialog extends AlertDialog {
    public interface OnConfirmListener {
        void onConfirm();
    }

    private OnConfirmListener onConfirmListener;

    public CropFailedDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.ringtone_crop_failed));
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (d, w) -> dismiss());
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (d, w) -> {
            if (onConfirmListener != null) {
                onConfirmListener.onConfirm();
            }
        });
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }
}
