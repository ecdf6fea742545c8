/*
 * Asks the user for a rating, either through the Play in-app review flow or by opening the app's
 * store page, and keeps a show count and a last-review time in preferences. requestReview records
 * an attempt first, then picks the in-app flow only when a top activity exists, the
 * "key_reviewed_api" flag allows it and remote config enables the API; otherwise it opens the
 * store page. The in-app path is asynchronous: the requestReviewFlow result goes to
 * handleReviewInfoRequest, which launches the flow or falls back to the store.
 * launchIntentIfAllowed throttles other launches by a period that grows with the stored show
 * count.
 */
package com.torlabex.whatsapp.sticker.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.base.ReviewActivity;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.SharePreferenceManager;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.library.base.update.UpdateConstants;

import config.RemoteConfig;
import prefs.PreferenceStore;

public abstract class ReviewHelper {
    public static void requestReview(Context context) {
        recordReviewAttempt();
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        if (activity == null) {
            openStorePage(context);
        } else if (!SharePreferenceManager.showGuide("key_reviewed_api", false) && isReviewApiSupported()) {
            requestInAppReview(activity);
        } else {
            openStorePage(context);
        }
    }

    private static void setShowCount(int count) {
        PreferenceStore.putInt("key_review_show_count", count);
    }

    /**
     * Each call raises the count that getReviewPeriod multiplies, so every recorded attempt
     * lengthens the next throttling period.
     */
    public static void recordReviewAttempt() {
        incrementShowCount();
        PreferenceStore.putLong("key_last_review_time", System.currentTimeMillis());
    }

    /**
     * NEW_TASK lets a non-activity context start the screen; when the context is an Activity, the
     * transition animation is turned off.
     */
    public static void startReviewActivity(Context context) {
        Intent intent = new Intent(context, ReviewActivity.class);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    public static boolean isReviewApiSupported() {
        return RemoteConfig.getBoolean(Framework.getContext(), true, UpdateConstants.CONFIG_GROUP, "review_api_support");
    }

    private static void onReviewFlowDone(Task task) {
        SLogger.du("Request review by Google API completed");
    }

    /**
     * On success the ReviewInfo launches the flow, and its completion is only logged. On failure
     * the store page opens first and the ReviewException message and code are logged afterwards.
     * An exception of another type makes the cast throw, and the catch logs that after the store
     * page has already opened.
     */
    private static void handleReviewInfoRequest(final Activity activity, final ReviewManager reviewManager, Task task) {
        try {
            if (task.isSuccessful()) {
                reviewManager.launchReviewFlow(activity, (ReviewInfo) task.getResult()).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener() {
                    @Override // com.google.android.gms.tasks.OnCompleteListener
                    public final void onComplete(Task flowTask) {
                        ReviewHelper.onReviewFlowDone(flowTask);
                    }
                });
                return;
            }
            openStorePage(activity);
            ReviewException reviewException = (ReviewException) task.getException();
            if (reviewException != null) {
                SLogger.wu("Request review by Google API error", "error", reviewException.getMessage(), "code", Integer.valueOf(reviewException.getErrorCode()));
            }
        } catch (Throwable th) {
            SLogger.e("Request review by Google API error", "exception", th.getMessage());
        }
    }

    /**
     * The flag is set as soon as the request is queued, before its outcome is known, so a request
     * that later fails still turns off the in-app path for requestReview.
     */
    public static void requestInAppReview(final Activity activity) {
        final ReviewManager reviewManager = ReviewManagerFactory.create(activity);
        reviewManager.requestReviewFlow().addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener() {
            @Override // com.google.android.gms.tasks.OnCompleteListener
            public final void onComplete(Task task) {
                ReviewHelper.handleReviewInfoRequest(activity, reviewManager, task);
            }
        });
        SharePreferenceManager.markGuide("key_reviewed_api", true);
    }

    private static int getShowCount() {
        return PreferenceStore.getInt("key_review_show_count", 0);
    }

    private static void incrementShowCount() {
        setShowCount(getShowCount() + 1);
    }

    /**
     * With force false and a fake status the answer is always "too recent". Otherwise the time
     * since the last stamp is compared with the period in hours. A never-set stamp of 0 makes the
     * elapsed time the whole epoch span, so that case is never too recent.
     */
    private static boolean isReviewTooRecent(boolean force) {
        if (!force && Framework.getConfig().isFakeStatus()) {
            return true;
        }
        long lastReviewTime = PreferenceStore.getLong("key_last_review_time", 0L);
        return System.currentTimeMillis() - lastReviewTime < getReviewPeriod(Framework.getContext()) * 3600 * 1000L;
    }

    /**
     * The result is in hours, because isReviewTooRecent multiplies it by 3600 * 1000. A count of 3
     * gives 1800 hours (75 days); only a count of 0, before any recorded attempt, reads the remote
     * review_period value.
     */
    private static int getReviewPeriod(Context context) {
        int showCount = getShowCount();
        if (showCount > 0) {
            return showCount * 600;
        }
        return RemoteConfig.getInt(context, 168, UpdateConstants.CONFIG_GROUP, "review_period");
    }

    /**
     * Pinning the intent to the Play Store package happens only when that package is installed;
     * otherwise any app that handles the store URI may open it.
     */
    public static void openStorePage(Context context) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(RegionUtil.getStoreUri(context, context.getPackageName()));
        if (ThreadUtils.isAppInstalled(context, "com.android.vending")) {
            intent.setPackage("com.android.vending");
        }
        ThreadUtils.startActivitySafely(context, intent);
    }

    /**
     * Returns without doing anything inside the period. NEW_TASK is added when the resolved
     * context is not an Activity, because a non-activity context needs it to start an activity.
     * The stamp is written only after the launch, which restarts the period without changing the
     * show count.
     */
    public static void launchIntentIfAllowed(Context context, Intent intent) {
        if (isReviewTooRecent(true)) {
            return;
        }
        Context activityContext = ActivityUtils.resolveContext(context);
        if (!(activityContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activityContext.startActivity(intent);
        if (activityContext instanceof Activity) {
            ((Activity) activityContext).overridePendingTransition(0, 0);
        }
        PreferenceStore.putLong("key_last_review_time", System.currentTimeMillis());
    }
}
