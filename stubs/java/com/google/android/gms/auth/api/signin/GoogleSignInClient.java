// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth): the sign-in client of one activity.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    /** Action of the real sign-in activity's intent. */
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    /**
     * The intent to start for result. Nothing answers it here: the test hands the result back
     * (GoogleSignIn.signInResultIntent / signInFailureIntent, or no data at all).
     */
    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN);
        // The options are ignored and the package is the app's own; the real intent carries the
        // options to Play services.
        intent.setPackage(activity.getPackageName());
        return intent;
    }

    /** No account is kept here, so signing out always succeeds. */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
