/*
 * Abstracts the in-app review flow: requestReviewInfo yields a ReviewInfo, which launchReviewFlow
 * then takes together with an Activity.
 */
package app.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;

public interface ReviewManager {
    Task<ReviewInfo> requestReviewInfo();

    Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo);
}
