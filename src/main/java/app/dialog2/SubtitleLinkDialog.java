/*
 * Shows a notice about the subtitle source in an 82%-width dialog that its OK button closes. The
 * constructor also builds a SpannableString from the subtitleSourceMessage string. It colors the
 * site name inside that text and puts a ClickableSpan over the same range.
 */
package app.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.dalmelia.lib.uitls.DensityUtils;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

public class SubtitleLinkDialog extends Dialog {
    private View closeButton;

    public SubtitleLinkDialog(Activity context) {
        super(context);
        setContentView(LayoutIds.dialogSubtitleLink);
        initViews();

        String message = context.getString(StringIds.subtitleSourceMessage);
        SpannableString span = new SpannableString(message);
        // The localized string must contain the site name. Otherwise indexOf returns -1, start
        // becomes -1 and setSpan throws IndexOutOfBoundsException.
        int start = message.indexOf("www.opensubtitles.org");
        // 21 is the length of "www.opensubtitles.org"
        int end = message.indexOf("www.opensubtitles.org") + 21;
        // Both spans use the same start and end, so the colored text and the click area cover
        // exactly the same characters.
        span.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(android.R.color.holo_blue_dark)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        DensityUtils.setWidthRatio(getWindow(), 0.82f);
        getWindow().setBackgroundDrawableResource(DrawableIds.dialogBackground);
    }

    private void initViews() {
        closeButton = findViewById(ViewIds.okButton);
        closeButton.setOnClickListener(this::onCloseClick);
    }

    private void onCloseClick(View v) {
        close();
    }

    private void close() {
        dismiss();
    }
}
