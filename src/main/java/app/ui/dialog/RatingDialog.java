/*
 * Non-cancelable rating prompt whose message the caller can override. The rate button dismisses
 * and then opens the app's store listing; the close button only dismisses. Every dismissal
 * finishes the activity ActivityTracker reports on top, if any.
 */
package app.ui.dialog;

import app.res.ids.DrawableIds;
import app.res.ids.LayoutIds2;
import app.res.ids.ViewIds;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityTracker;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.library.base.update.MarketUtils;

public class RatingDialog extends Dialog {
    private TextView messageView;
    private View rateButton;
    private View closeButton;

    public RatingDialog(Context context, String message) {
        super(context);
        setContentView(LayoutIds2.dialog_rating);
        initViews();
        // A null or empty message keeps the title text defined in the layout.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
        int height = ThreadUtils.getScreenHeight(context);
        int width = ThreadUtils.getScreenWidth(context);
        int min = Math.min(width, height);
        getWindow().setLayout((int) (min * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawable(context.getDrawable(DrawableIds.bg_dialog));
        setCancelable(false);
    }

    private void initViews() {
        messageView = findViewById(ViewIds.title_tv);
        rateButton = findViewById(ViewIds.action_btn);
        closeButton = findViewById(ViewIds.cancel_btn);
        rateButton.setOnClickListener(view -> onRateClick(view));
        closeButton.setOnClickListener(view -> onCloseClick(view));
    }

    private void onRateClick(View view) {
        openStore();
    }

    private void onCloseClick(View view) {
        close();
    }

    private void openStore() {
        // Dismissing first finishes the top activity before the store opens, so the intent is
        // started from the Framework context rather than from that activity.
        dismiss();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The new-task flag is required whenever an activity is started from a non-Activity
        // context, which the Framework context may be.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The market URI is built from the store's package name and this app's own package name.
        intent.setData(MarketUtils.getMarketUri("com.android.vending",
                Framework.getContext().getPackageName()));
        ThreadUtils.startActivitySafely(Framework.getContext(), intent);
    }

    private void close() {
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
