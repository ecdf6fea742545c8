package dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.elrelor.R;

/**
 * Explains that setting a ringtone needs the "modify system settings" access, and opens that page.
 */
public class WriteSettingsDialog extends AlertDialog {
    public WriteSettingsDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.ringtone_write_settings_desc));
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (d, w) -> dismiss());
        setButton(BUTTON_POSITIVE, context.getString(R.string.ringtone_grant), (d, w) -> {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        });
    }
}
