// Stand-in for Google Play services Tasks (com.google.android.gms:play-services-tasks): a task that is already complete when it is handed out.
package com.google.android.gms.tasks;

import android.app.Activity;

/**
 * A finished task: it holds either a result or the exception it failed with. Listeners added to
 * it run at once, on the caller's thread. The Activity overload runs the listener the same way.
 */
public abstract class Task<TResult> {

    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /** Throws RuntimeExecutionException wrapping the failure when the task failed. */
    public TResult getResult() {
        if (exception != null) {
            throw new RuntimeExecutionException(exception);
        }
        return result;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        // Runs inline on the calling thread, while the real Task posts listeners to the main
        // thread even when it is already finished.
        listener.onComplete(this);
        return this;
    }

    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(listener);
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        if (exception == null) {
            listener.onSuccess(result);
        }
        return this;
    }
}
