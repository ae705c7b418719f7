// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth): entry point of the sign-in API.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;

public final class Auth {

    /** Extras the real sign-in activity puts its result under. */
    private static final String EXTRA_ACCOUNT = "googleSignInAccount";
    private static final String EXTRA_STATUS = "googleSignInStatus";

    /**
     * Reads a sign-in result intent as the real API does: an account under "googleSignInAccount"
     * is a success; otherwise the status under "googleSignInStatus" (INTERNAL_ERROR when absent)
     * is the failure. A null intent gives null.
     */
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null) {
                return null;
            }
            GoogleSignInAccount account = data.getParcelableExtra(EXTRA_ACCOUNT);
            if (account != null) {
                return new GoogleSignInResult(account, Status.RESULT_SUCCESS);
            }
            Status status = data.getParcelableExtra(EXTRA_STATUS);
            return new GoogleSignInResult(null, status != null ? status : Status.RESULT_INTERNAL_ERROR);
        }
    };

    private Auth() {
    }
}
