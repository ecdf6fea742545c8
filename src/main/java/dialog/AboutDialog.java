package dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.dalmelia.lib.uitls.DialogUtils;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.elrelor.R;

/**
 * The settings menu's about box: the app's name and version.
 */
public class AboutDialog {

  private final Activity activity;

  public AboutDialog(Activity activity) {
    this.activity = activity;
  }

  public void show() {
    DialogUtils.show(new AlertDialog.Builder(activity)
        .setTitle(R.string.app_name)
        .setMessage(activity.getString(R.string.about_dialog_message, ThreadUtils.getAppVersion(activity)))
        .setPositiveButton(R.string.ok, null));
  }
}
