/*
 * Runs Google Play's in-app review in two asynchronous steps, reported only through logging:
 * requestReviewFlow yields a ReviewInfo, which launchReviewFlow then needs together with the
 * stored activity. The ReviewManager is created once, in the constructor.
 */
package com.zalrovik.sdk.utils;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

/**
 * Google Play 应用内评价：先请求评价流程，成功后在 activity 上启动
 */
public class ReviewUtils {

    /**
     * Kept from construction and used later inside the callback, so this object holds the activity
     * until the flow ends.
     */
    private final Activity activity;
    private final ReviewManager reviewManager;

    public ReviewUtils(Activity activity) {
        this.activity = activity;
        this.reviewManager = ReviewManagerFactory.create(activity);
    }

    /**
     * A failed request is only logged; Play decides whether the review card is shown, and the
     * launch result does not say.
     */
    public void requestReview() {
        reviewManager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    // getResult is read only after isSuccessful, where it holds the ReviewInfo; on
                    // a failed task it would throw.
                    reviewManager.launchReviewFlow(activity, task.getResult()).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> launchTask) {
                            LogUtils.logInfo("google play review flow finished");
                        }
                    });
                } else {
                    LogUtils.logError("google play review request failed");
                }
            }
        });
    }
}
