package review;

import android.app.Activity;
import android.app.AlertDialog;

import com.elrelor.R;
import com.torlabex.whatsapp.sticker.util.ReviewHelper;

/**
 * Asks the user to rate the app; rating goes through ReviewHelper (in-app review or the store).
 */
public class ReviewDialog {

  private final Activity activity;

  public ReviewDialog(Activity activity) {
    this.activity = activity;
  }

  public void show() {
    new AlertDialog.Builder(activity)
        .setMessage(R.string.review_prompt_message)
        .setPositiveButton(R.string.review_prompt_rate, (d, w) -> ReviewHelper.requestReview(activity))
        .setNegativeButton(R.string.cancel, null)
        .show();
  }
}
