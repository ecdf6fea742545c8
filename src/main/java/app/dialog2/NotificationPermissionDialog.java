/*
 * Non-cancelable prompt asking the user to turn on notifications. The allow button works against
 * the topmost tracked Activity. On Android 13 and later, with notifications off, it requests
 * POST_NOTIFICATIONS and dismisses once the permission is granted. In every other case it opens
 * the system notification settings and leaves the dialog open. The cancel button only dismisses.
 */
package app.dialog2;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;

import app.notification.NotificationUtils;

import com.torlabex.whatsapp.sticker.util.ActivityTracker;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.uitls.DensityUtils;

import permission.PermissionCallbackAdapter;
import permission.PermissionUtils;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

public class NotificationPermissionDialog extends Dialog {

    Context context;
    private View allowView;
    private View cancelView;

    public NotificationPermissionDialog(Context context) {
        super(context);
        this.context = context;
        setContentView(LayoutIds.dialog_notification_permission);
        initViews();
        setCancelable(false);

        DensityUtils.setWidthRatio(getWindow(), 0.8f);
        getWindow().setBackgroundDrawable(context.getDrawable(DrawableIds.dialog_bg));
    }

    private void initViews() {
        allowView = findViewById(ViewIds.action_button);
        cancelView = findViewById(ViewIds.close_button);

        allowView.setOnClickListener(this::onAllowClick);
        cancelView.setOnClickListener(this::onCancelClick);
    }

    private void onAllowClick(View view) {
        requestNotificationPermission();
    }

    private void onCancelClick(View view) {
        dismissDialog();
    }

    private void requestNotificationPermission() {
        // Both the runtime request and the settings screen need a live Activity, so a missing or
        // no-longer-alive top activity makes the click do nothing.
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        if (activity == null || !ThreadUtils.isActivityAlive(activity)) {
            return;
        }

        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU). Below that, or
        // when notifications are already enabled, the settings screen is the path taken.
        if (!NotificationUtils.isEnabled(getContext()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PermissionUtils.requestPermissions(activity, new PermissionCallbackAdapter() {
                // Only onAllGranted is overridden, so the dialog closes only when every requested
                // permission is granted.
                @Override
                public void onAllGranted() {
                    NotificationPermissionDialog.this.dismiss();
                }
            }, Manifest.permission.POST_NOTIFICATIONS);
        } else {
            NotificationUtils.openNotificationSettings(activity);
        }
    }

    private void dismissDialog() {
        this.dismiss();
    }

}
