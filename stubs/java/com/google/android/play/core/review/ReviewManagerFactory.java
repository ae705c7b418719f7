// Stand-in for Play In-App Review (com.google.android.play:review): the review flow completes with no answer, as the real one does.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.atomic.AtomicInteger;

public final class ReviewManagerFactory {

    private static final AtomicInteger launched = new AtomicInteger();

    private ReviewManagerFactory() {
    }

    /**
     * requestReviewFlow() gives a ReviewInfo; launchReviewFlow() completes successfully with no
     * result, whether or not a review was left, and counts the launch.
     */
    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                return Tasks.forResult(new ReviewInfo() { });
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                launched.incrementAndGet();
                Log.i("ReviewManager", "launchReviewFlow from " + activity.getClass().getName());
                return Tasks.forResult(null);
            }
        };
    }

    /** Test hook: how many review flows were launched since the last reset(). */
    public static int launchedReviewFlows() {
        return launched.get();
    }

    /** Test hook: sets the launch count back to 0. */
    public static void reset() {
        launched.set(0);
    }
}
