/*
 * Two-way callback for a tracking request, splitting a returned body from an error text.
 */
package com.zalrovik.sdk.callback;

/**
 * Outcome of a tracking request: the answer's body, or a description of the failure.
 */
public interface RequestResultListener {
    void onSuccess(String result);

    void onFailure(String error);
}
