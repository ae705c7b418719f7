// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth): sign-in entry points, with no account on this device.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;

public final class GoogleSignIn {

    /** Extras the real sign-in activity puts its result under; Auth.GoogleSignInApi reads them. */
    private static final String EXTRA_ACCOUNT = "googleSignInAccount";
    private static final String EXTRA_STATUS = "googleSignInStatus";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /** No Google account has signed in to this app on this device. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        // Stays null even after a test sign-in succeeds; the real API returns the account cached
        // by the last successful sign-in.
        return null;
    }

    /** Test hook: the result intent of a sign-in that ended with this account. */
    public static Intent signInResultIntent(GoogleSignInAccount account) {
        return new Intent().putExtra(EXTRA_ACCOUNT, account);
    }

    /** Test hook: the result intent of a failed sign-in, e.g. 12501 when the user cancelled. */
    public static Intent signInFailureIntent(int statusCode) {
        return new Intent().putExtra(EXTRA_STATUS, new Status(statusCode));
    }
}
