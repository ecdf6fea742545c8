/*
 * Text prompt at 78% width. OK passes the typed text to an optional listener and closes the
 * dialog, and cancel just closes it. Empty input is ignored and keeps the dialog open.
 */
package app.dialog;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.dalmelia.lib.uitls.DensityUtils;
import com.dalmelia.lib.widget.TransparentBackgroundDialog;

import res.AppIds;
import res.AppLayouts;

public class InputTextDialog extends TransparentBackgroundDialog {
    private View closeButton;
    private EditText editText;
    private View okButton;

    /**
     * Optional, and it may be set after construction because submitText reads it at click time.
     */
    private OnTextSubmitListener listener;

    public InputTextDialog(Context context) {
        super(context);

        setContentView(AppLayouts.dialog_input_text);

        findViews();

        DensityUtils.setWidthRatio(getWindow(), 0.78f);
    }

    private void findViews() {
        editText = findViewById(AppIds.edit_text);
        okButton = findViewById(AppIds.ok_btn);
        closeButton = findViewById(AppIds.cancel_btn);

        okButton.setOnClickListener(this::onOkClicked);
        closeButton.setOnClickListener(this::onCancelClicked);
    }

    private void onOkClicked(View view) {
        submitText();
    }

    private void onCancelClicked(View view) {
        closeDialog();
    }

    private void closeDialog() {
        this.dismiss();
    }

    private void submitText() {
        Editable editable = editText.getEditableText();
        // Only zero-length text is rejected; a string of spaces counts as input and is submitted
        // unchanged.
        if (editable == null || editable.length() == 0) {
            return;
        }
        if (listener != null) {
            listener.submit(editable.toString());
        }
        // Dismisses even when no listener was set, so OK always closes the dialog once some text
        // is present.
        this.dismiss();
    }

    public void setOnSubmitListener(OnTextSubmitListener listener) {
        this.listener = listener;
    }

    public interface OnTextSubmitListener {
        void submit(String text);
    }
}
