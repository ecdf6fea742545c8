/*
 * Cancelable dialog at width ratio 0.85 that shows version information built around the site URL
 * from ApiUrls, with a close button that dismisses it.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.dalmelia.lib.uitls.DensityUtils;

import api.ApiUrls;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

public class VersionInfoDialog extends Dialog {

    private TextView messageView;
    private View closeView;

    public VersionInfoDialog(Context context) {
        super(context);
        setContentView(LayoutIds.dialog_version_info);
        initViews();
        setCancelable(true);
        // The site URL fills both format arguments of version_info_message, and the formatted
        // result is parsed as HTML before it is displayed.
        String message = context.getString(StringIds.version_info_message, ApiUrls.getSiteUrl(), ApiUrls.getSiteUrl());
        messageView.setText(Html.fromHtml(message));
        DensityUtils.setWidthRatio(this.getWindow(), 0.85f);
        this.getWindow().setBackgroundDrawable(context.getDrawable(DrawableIds.dialog_bg));
    }

    private void initViews() {
        messageView = findViewById(ViewIds.message_text);
        closeView = findViewById(ViewIds.close_button);

        closeView.setOnClickListener(this::onCloseClick);
    }

    private void onCloseClick(View view) {
        dismissDialog();
    }

    private void dismissDialog() {
        this.dismiss();
    }

}
