// Stand-in for the Facebook SDK (com.facebook.android:facebook-login 17): login with no Facebook app here, so it fails unless a test signs a user in.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A login hands its outcome, posted to the main looper, to the callbacks registered since the
 * previous login: onError when no user is signed in; onSuccess with a new current access token
 * (60 days, as Facebook's long-lived tokens) for the user a test set with setSignedInUser.
 */
public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();
    private static volatile String[] signedInUser;

    private final List<FacebookCallback<LoginResult>> callbacks = new ArrayList<>();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        synchronized (callbacks) {
            callbacks.add(callback);
        }
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final List<FacebookCallback<LoginResult>> targets;
        synchronized (callbacks) {
            targets = new ArrayList<>(callbacks);
            // Callbacks are used up by one login here, while in the SDK a callback stays
            // registered with its CallbackManager for later logins.
            callbacks.clear();
        }
        final String[] user = signedInUser;
        final HashSet<String> granted = new HashSet<>(permissions);
        Log.i("LoginManager", "logInWithReadPermissions " + permissions + (user == null ? ": no signed-in user" : ": user " + user[0]));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (user == null) {
                    FacebookException error = new FacebookException("Facebook login failed: no Facebook app or signed-in user on this device");
                    for (FacebookCallback<LoginResult> callback : targets) {
                        callback.onError(error);
                    }
                    return;
                }
                AccessToken token = new AccessToken(user[2], user[0], new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(60)));
                AccessToken.setCurrentAccessToken(token);
                // Every requested permission counts as granted and none as denied, whereas the SDK
                // reports what the user actually granted.
                LoginResult result = new LoginResult(token, granted, new HashSet<String>());
                for (FacebookCallback<LoginResult> callback : targets) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    public void logOut() {
        // Only the token is cleared; the SDK's logOut also clears the current Profile and
        // authentication token.
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * Test hook: the Facebook user the next logins sign in as (id, name, access token string).
     * A null userId means no user: logins end in onError, and the current token is cleared.
     */
    public static void setSignedInUser(String userId, String name, String token) {
        if (userId == null) {
            signedInUser = null;
            AccessToken.setCurrentAccessToken(null);
        } else {
            signedInUser = new String[] {userId, name, token};
        }
    }

    /** The signed-in user as {id, name, token}, or null; read by GraphRequest. */
    public static String[] signedInUser() {
        return signedInUser;
    }
}
