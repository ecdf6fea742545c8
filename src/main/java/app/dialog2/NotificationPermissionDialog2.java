/*
 * Shows a prompt that cannot be cancelled by back or outside touch, asking the user to let the app
 * keep running in the background. The allow button requests notification permission when needed
 * and then asks for exemption from battery optimization; the later button just closes the dialog.
 * Every close goes through dismiss, which also finishes the hosting activity when that is a
 * BGRunTIPActivity.
 */
package app.dialog2;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import app.notification.NotificationUtils;

import com.galvalia.music.base.ui.BGRunTIPActivity;
import com.torlabex.whatsapp.sticker.util.ActivityUtils;
import com.dalmelia.lib.uitls.DensityUtils;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.List;

import permission.PermissionCallbackAdapter;
import permission.PermissionUtils;

public class NotificationPermissionDialog2 extends Dialog {
    private TextView titleText;
    private TextView messageText;
    private TextView allowTextView;
    private View allowButton;
    private View laterButton;
    /**
     * Holds the constructor's context exactly as passed, which dismiss checks against
     * BGRunTIPActivity; Dialog.getContext may return a themed wrapper instead.
     */
    Context context;

    public NotificationPermissionDialog2(Context context) {
        super(context);
        this.context = context;
        setContentView(LayoutIds.dialogNotificationPermission);
        bindViews();

        // The title carries the background-run tip with the app name, rendered as HTML. The
        // description appears only while notifications are off.
        final String msg = context.getString(StringIds.backgroundRunTip, ThreadUtils.getAppName(context));
        titleText.setText(Html.fromHtml(msg));
        messageText.setVisibility(NotificationUtils.isEnabled(context) ? View.GONE : View.VISIBLE);
        setCancelable(false);

        DensityUtils.setWidthRatio(getWindow(), 0.85f);
        getWindow().setBackgroundDrawable(context.getDrawable(DrawableIds.dialogBackground));
    }

    private void bindViews() {
        titleText = findViewById(ViewIds.titleTv);
        messageText = findViewById(ViewIds.descriptionTv);

        // allowTextView and allowButton are bound to the same confirm view.
        allowTextView = findViewById(ViewIds.confirmBtn);
        allowButton = findViewById(ViewIds.confirmBtn);
        laterButton = findViewById(ViewIds.cancelBtn);

        allowButton.setOnClickListener(this::onAllowClicked);
        laterButton.setOnClickListener(this::onLaterClicked);
    }

    private void onAllowClicked(View view) {
        requestNotificationPermission();
    }

    private void onLaterClicked(View view) {
        dismissDialog();
    }


    /**
     * Notification permission is requested only when notifications are off, the device runs API 33
     * (TIRAMISU) or newer, and the context resolves to an Activity. Whether it is granted or
     * denied, the callback continues to openNotificationSettings. In every other case that method
     * runs directly.
     */
    private void requestNotificationPermission() {
        if (!NotificationUtils.isEnabled(getContext())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Context context = ActivityUtils.resolveContext(getContext());
                if (context instanceof Activity) {
                    PermissionCallbackAdapter permissionCallback = new PermissionCallbackAdapter() {
                        @Override
                        public void onDenied(List permissions, boolean alwaysDenied) {
                            openNotificationSettings();
                        }

                        @Override
                        public void onAllGranted() {
                            openNotificationSettings();
                        }
                    };
                    PermissionUtils.requestPermissions((Activity) context, permissionCallback, Manifest.permission.POST_NOTIFICATIONS);
                    // Returning here means openNotificationSettings runs only from the permission
                    // callback, not a second time.
                    return;
                }
            }
        }
        openNotificationSettings();
    }

    private void dismissDialog() {
        dismiss();
    }

    /**
     * Requests the battery-optimization exemption, then closes the dialog, which may also finish
     * the host activity.
     */
    private void openNotificationSettings() {
        PermissionUtils.requestIgnoreBatteryOptimization(getContext());
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // When the dialog was built on a BGRunTIPActivity, that activity is finished together with
        // the dialog.
        if (context instanceof BGRunTIPActivity) {
            ((BGRunTIPActivity) context).finish();
        }
    }
}
