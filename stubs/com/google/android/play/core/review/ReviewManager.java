// Stand-in for Play in-app review (not served): there is no store here, so every request
// completes unsuccessfully with an exception that says so.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    public Task<ReviewInfo> requestReviewFlow() {
        return Task.failed(new IllegalStateException("No Play Store on this device: in-app review is unavailable."));
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        return Task.failed(new IllegalStateException("No Play Store on this device: in-app review is unavailable."));
    }
}
