/*
 * Generic callback with three outcome methods: a typed result, a GoogleGamesError, or
 * cancellation.
 */
package com.zalrovik.sdk.googlelogin.callback;

import com.zalrovik.sdk.googlelogin.GoogleGamesError;

public interface GoogleGamesCallback<T> {

    void onSuccess(final T result);

    void onError(final GoogleGamesError error);

    void onCancel();
}
