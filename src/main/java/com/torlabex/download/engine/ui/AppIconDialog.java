/*
 * Shows a dialog with the app's own launcher icon and one confirm button, and closing it also
 * finishes whichever activity the tracker reports as topmost. The constructor inflates the layout,
 * wires the button, loads the icon through the package manager, then sizes the window to 76% of
 * the shorter screen side.
 */
package com.torlabex.download.engine.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.res.ids.DrawableIds;
import app.res.ids.LayoutIds2;
import app.res.ids.ViewIds;
import com.torlabex.whatsapp.sticker.util.ActivityTracker;
import com.dalmelia.lib.uitls.ThreadUtils;

public class AppIconDialog extends Dialog {

    private ImageView iconView;
    private View confirmButton;

    public AppIconDialog(Context context) {
        super(context);

        setContentView(LayoutIds2.dialog_app_icon);
        // Must run after setContentView, because the findViewById lookups in initViews need the
        // inflated layout.
        initViews();
        try {
            // If looking up our own package throws, the catch below leaves the image view with
            // whatever the layout gives it.
            final ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            Drawable icon = context.getPackageManager().getApplicationIcon(info);
            iconView.setImageDrawable(icon);
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        // The smaller of width and height keeps the dialog the same size in portrait and
        // landscape; for example, a 1080x2340 screen gives 1080 * 0.76 = 820.8, truncated to 820
        // pixels.
        int screenWidth = Math.min(ThreadUtils.getScreenWidth(context), ThreadUtils.getScreenHeight(context));
        getWindow().setLayout((int) (screenWidth * 0.76), ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawable(context.getDrawable(DrawableIds.dialog_background));

        // Back presses and outside taps can't close it, so the confirm button is the only user
        // route to dismiss.
        this.setCancelable(false);
    }

    private void initViews() {
        iconView = findViewById(ViewIds.icon_view);
        confirmButton = findViewById(ViewIds.action_button);
        confirmButton.setOnClickListener(this::onConfirmClick);
    }

    private void onConfirmClick(View view) {
        closeDialog();
    }

    private void closeDialog() {
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // Read after super.dismiss(); when the tracker has no top activity only the dialog closes.
        final Activity curActivity = ActivityTracker.getInstance().getTopActivity();
        if (curActivity != null) {
            curActivity.finish();
        }
    }
}
