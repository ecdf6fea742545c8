/*
 * Offers a review dialog during the home runtime after three checks in order: at least two days
 * since the last prompt, the com.android.vending package installed, and a top activity present. If
 * any check fails, the method returns without showing anything.
 */
package startup.tasks;

import android.app.Activity;
import android.content.Context;

import com.torlabex.whatsapp.sticker.util.ActivityTracker;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.library.base.init.InitTask;

import review.ReviewDialog;

public class ReviewPromptTask extends InitTask {
    public ReviewPromptTask(Context ctx) {
        super(ctx);
    }

    private void promptReviewIfNeeded() {
        long lastPrompted = ThreadUtils.getLastPromptTime();
        // 172800000 ms equals 2 × 24 × 3600 × 1000. For example, a prompt one day ago gives
        // 86400000, which is under the limit, so nothing is shown.
        if (System.currentTimeMillis() - lastPrompted < 172800000) { // 2 days
            return;
        }
        if (!ThreadUtils.isAppInstalled(this.context, "com.android.vending")) {
            return;
        }
        Activity currentActivity = ActivityTracker.getInstance().getTopActivity();
        // With no top activity there is no dialog, because ReviewDialog is built on an Activity
        // rather than on the task's context.
        if (currentActivity != null) {
            new ReviewDialog(currentActivity).show();
        }
    }

    @Override
    protected int getRuntime() {
        // Ties this task to the value of the home runtime, not the application runtime used by the
        // other tasks.
        return InitTask.TaskRuntime.home.getValue();
    }

    @Override
    protected void run(InitTask.TaskRuntime runtime) {
        promptReviewIfNeeded();
    }
}
