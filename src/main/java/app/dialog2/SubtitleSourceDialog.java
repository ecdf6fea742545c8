/*
 * Non-cancelable dialog that explains the subtitle source and makes web addresses in its text
 * tappable. It also offers a button that opens the site through an in-app browser action. The
 * cancel button only dismisses. The OK button dismisses and then starts an intent with the
 * BaseConstants browser action, limited to this package, through startActivitySafely.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.dalmelia.lib.uitls.DensityUtils;
import com.dalmelia.lib.uitls.ThreadUtils;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

public class SubtitleSourceDialog extends Dialog {
    public SubtitleSourceDialog(Context context) {
        super(context);
        setContentView(LayoutIds.dialogSubtitleSource);
        setCancelable(false);

        TextView urlTextView = findViewById(ViewIds.contentText);
        // Linkify turns web URLs in the text into link spans, and LinkMovementMethod makes those
        // spans respond to taps.
        Linkify.addLinks(urlTextView, Linkify.WEB_URLS);
        urlTextView.setLinkTextColor(Color.BLUE);
        urlTextView.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(ViewIds.cancelButton).setOnClickListener(this::onDismissClick);
        findViewById(ViewIds.okButton).setOnClickListener(this::onLinkClick);
        DensityUtils.setWidthRatio(getWindow(), 0.75f);
        getWindow().setBackgroundDrawable(context.getDrawable(DrawableIds.dialogBackground));
    }

    private void onDismissClick(View v) {
        dismiss();
    }

    private void onLinkClick(View v) {
        openSubtitleSite();
    }

    private void openSubtitleSite() {
        dismiss();
        Intent intent = new Intent();
        intent.setAction(BaseConstants.getBrowserAction());
        // The address goes in a "url" extra rather than the intent data, so the receiving activity
        // has to read that extra.
        intent.putExtra("url", "www.opensubtitles.org");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // setPackage limits resolution to this app, so only activities inside it can receive the
        // intent.
        intent.setPackage(getContext().getPackageName());
        ThreadUtils.startActivitySafely(getContext(), intent);
    }
}
