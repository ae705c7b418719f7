/*
 * Callback with separate notifications for a sign-in that succeeded or failed.
 */
package com.zalrovik.sdk.googlelogin.callback;

public interface  GamesSignLoginCallBack  {

    void onLoginSuccess();

    void onLoginFailed();
}
