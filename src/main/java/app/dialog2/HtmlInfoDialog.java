/*
 * Non-cancelable info dialog that shows an HTML-formatted message with the site name filled in, at
 * 76% of the window width over a custom background, closed only by its OK button.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.dalmelia.lib.uitls.DensityUtils;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import api.ApiUrls;

public class HtmlInfoDialog extends Dialog {
    private TextView messageView;
    private TextView secondaryText;
    private View okButton;

    public HtmlInfoDialog(Context context) {
        super(context);
        setContentView(LayoutIds.htmlInfoDialog);

        bindViews();

        // The format string takes two arguments, and both receive the same site name.
        String message = context.getString(StringIds.htmlInfoMessage, ApiUrls.getSiteName(), ApiUrls.getSiteName());
        // Html.fromHtml turns the tags in the message into styled text before it reaches the
        // TextView.
        messageView.setText(Html.fromHtml(message));
        // Back presses and outside taps do not close it, so the OK button is the only way to
        // dismiss.
        setCancelable(false);
        DensityUtils.setWidthRatio(getWindow(), 0.76f);
        getWindow().setBackgroundDrawable(context.getDrawable(DrawableIds.dialogBackground));
    }

    private void bindViews() {
        messageView = findViewById(ViewIds.contentView);
        secondaryText = findViewById(ViewIds.confirmButton);
        okButton = findViewById(ViewIds.confirmButton);

        okButton.setOnClickListener(v -> onOkClick(v));
    }

    private void onOkClick(View view) {
        closeDialog();
    }

    private void closeDialog() {
        dismiss();
    }
}
