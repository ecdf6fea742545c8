package guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.elrelor.R;

import app.notification.NotificationUtils;

/**
 * Shown when the floating lyrics are set up but the app's notifications are off: the lyrics
 * switch lives in a notification, so it offers to open the notification settings.
 */
public class GuideDialog extends AlertDialog {
    public GuideDialog(Context context) {
        super(context);
        setTitle(R.string.lyric_notification_guide_title);
        setMessage(context.getString(R.string.lyric_notification_guide_message));
        setButton(BUTTON_POSITIVE, context.getString(R.string.lyric_notification_guide_open), (d, w) -> {
            if (context instanceof Activity) {
                NotificationUtils.openNotificationSettings((Activity) context);
            }
            dismiss();
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (d, w) -> dismiss());
    }
}
