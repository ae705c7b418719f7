/*
 * Runs as a short-lived, invisible activity that performs Google account sign-in and hands the
 * result to a static callback. launchForLogin stores the callback and starts the activity with a
 * request-type extra. onCreate checks that extra and then calls signIn. signIn either reuses the
 * last signed-in account or launches Google's sign-in screen, whose result comes back in
 * onActivityResult. Every path ends in finishOnSuccess, finishOnError or finishOnCancel. Each of
 * these calls the callback once and finishes the activity. A static helper signs the account out.
 */
package com.zalrovik.sdk.googlelogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.zalrovik.sdk.config.AppInfoConfig;
import com.zalrovik.sdk.googlelogin.callback.GoogleGamesCallback;
import com.zalrovik.sdk.utils.LogUtils;

public class R2GoogleAccountSignInAct extends Activity {

    /**
     * The extra key and the request code link launchForLogin to onCreate and signIn to
     * onActivityResult.
     */
    private static final String RC_TYPE = "rc_type";
    private static final int RC_SIGN_IN = 1001;

    private GoogleSignInClient mGoogleSignInClient = null;

    /**
     * The callback is static because the activity is started through an Intent and cannot receive
     * it directly. A second launch before the first one ends replaces it, and it is not cleared
     * after use.
     */
    private static GoogleGamesCallback<GoogleAccountInfo> mLoginCallback;


    public static void launchForLogin(Activity activity, GoogleGamesCallback<GoogleAccountInfo> callback) {
        mLoginCallback = callback;
        Context appContext = activity.getApplicationContext();
        // The activity is started from the application context, which is not an Activity, so
        // FLAG_ACTIVITY_NEW_TASK is needed to launch it.
        Intent intent = new Intent(appContext, R2GoogleAccountSignInAct.class);
        intent.putExtra(RC_TYPE, RC_SIGN_IN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.logInfo("R2GoogleAccountSignInAct.onCreate(...) called");
        Intent intent = getIntent();
        if (intent == null) {
            end();
            return;
        }
        // A missing extra reads as -1, which ends the activity without calling the callback.
        int rc = intent.getIntExtra(RC_TYPE, -1);
        if (RC_SIGN_IN == rc) {
            buildGoogleSignInClient();
            signIn();
        } else {
            end();
        }
    }

    /**
     * 构建 google 账户登录
     */
    private void buildGoogleSignInClient() {
        try {
            // This client is built without an ID token. signIn only uses it as a null check before
            // it builds a separate client to start the sign-in.
            mGoogleSignInClient = GoogleGamesUtil.buildGoogleAccountSignInClient(this, null);
        } catch (Exception e) {
            mGoogleSignInClient = null;
            LogUtils.logInfo("buildGoogleAccountSignInClient exception => " + e.toString());
            e.printStackTrace();
        }
    }


    private void signIn() {
        // A cached account is returned immediately without showing any sign-in screen.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account != null) {
            LogUtils.logInfo("already logged in with google account,try to get the account info");
            onGoogleAccountLoggedInSuccessfully(account);
        } else {
            if (mGoogleSignInClient == null) {
                LogUtils.logError("failed to build the Google Sign In Client");
                GoogleGamesError error = new GoogleGamesError(-5, "failed to build the Google SignIn Client");
                finishOnError(error);
            } else {
                LogUtils.logInfo("start the login process...");

                String clientID = AppInfoConfig.google_client_id;
                // The real sign-in asks for both an ID token for the configured client ID and the
                // email address.
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(clientID)
                        .requestEmail()
                        .build();

                GoogleSignInClient signInClient = GoogleSignIn.getClient(this, gso);
                startActivityForResult(signInClient.getSignInIntent(), RC_SIGN_IN);


            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.logInfo("R2GoogleAccountSignInAct.onActivityResult() called => requestCode : " + requestCode + ", resultCode : " + resultCode);

        if (RC_SIGN_IN == requestCode) {
            // When the result or its account is missing, the failure branch is taken instead of
            // throwing.
            GoogleSignInResult authResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (authResult != null && authResult.isSuccess() && authResult.getSignInAccount() != null) {
                LogUtils.logInfo("onActivityResult:login successfully");
                onGoogleAccountLoggedInSuccessfully(authResult.getSignInAccount());
            } else {
                LogUtils.logError("onActivityResult:failed after the login process");
                String message = "Unknown Error";
                int code = 0;
                // When there is no status, code stays 0 and message stays "Unknown Error", which
                // leads to finishOnError.
                if (authResult != null && authResult.getStatus() != null) {
                    code = authResult.getStatus().getStatusCode();
                    LogUtils.logError("result status code => " + code);
                    LogUtils.logError("result status => " + authResult.getStatus());
                    String tmp = authResult.getStatus().toString();
                    if (!TextUtils.isEmpty(tmp)) {
                        message = tmp;
                    }
                }
                // 用户主动取消游戏登录
                if (code == 12501 || code == 15 || code == 16 || code == 17) {
                    finishOnCancel();
                } else {
                    GoogleGamesError error = new GoogleGamesError(-1, message);
                    finishOnError(error);
                }
            }
        }


    }


    private void onGoogleAccountLoggedInSuccessfully(GoogleSignInAccount account) {
        // Only a non-empty account ID is required. The display name and ID token are passed on
        // even if they are null.
        if (account != null && !TextUtils.isEmpty(account.getId())) {
            String id = account.getId();
            String name = account.getDisplayName();
            String idToken = account.getIdToken();
            GoogleAccountInfo accountInfo = new GoogleAccountInfo(id, name, idToken);
            finishOnSuccess(accountInfo);
        } else {
            GoogleGamesError error = new GoogleGamesError(-2, "failed to get the account info");
            finishOnError(error);
        }
    }

    /**
     * Each finish method calls the callback only if one was stored, and always ends the activity
     * afterwards.
     */
    private void finishOnError(GoogleGamesError error) {
        LogUtils.logError("R2GoogleAccountSignInAct.finishOnError(...) called, error : " + error);
        if (mLoginCallback != null) {
            mLoginCallback.onError(error);
        }
        end();
    }

    private void finishOnCancel() {
        LogUtils.logError("R2GoogleAccountSignInAct.finishOnCancel() called");
        if (mLoginCallback != null) {
            mLoginCallback.onCancel();
        }
        end();
    }

    private void finishOnSuccess(GoogleAccountInfo googleAccountInfo) {
        LogUtils.logError("login successfully => " + googleAccountInfo.toString());
        if (mLoginCallback != null) {
            mLoginCallback.onSuccess(googleAccountInfo);
        }
        end();
    }


    /**
     * These lifecycle overrides only log, and they log on the error channel.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.logError("R2GoogleAccountSignInAct onStart() called");

    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.logError("R2GoogleAccountSignInAct onResume() called");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.logError("R2GoogleAccountSignInAct onStop() called");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.logError("R2GoogleAccountSignInAct onPause() called");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.logError("R2GoogleAccountSignInAct onDestroy() called");
    }

    /**
     * Every exit path goes through end, which drops the client and finishes the activity.
     */
    private void end() {
        mGoogleSignInClient = null;
        finish();
    }


    /**
     * 登出 google account
     */
    public static void logoutGoogleAccount(Activity activity, final GoogleGamesCallback<Void> callback) {
        // Sign-out uses a freshly built client with default options. Because the listener is bound
        // to the activity, it is removed if that activity stops before the task completes.
        GoogleSignInClient client = GoogleGamesUtil.buildGoogleAccountSignInClient(activity, null);
        client.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // A successful sign-out calls onSuccess with null. Any other outcome calls onError
                // with code -1 and the message "unknown".
                if (task != null && task.isSuccessful()) {
                    LogUtils.logInfo("log out the google account successfully");
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                } else {
                    LogUtils.logInfo("failed to log out");
                    if (callback != null) {
                        callback.onError(new GoogleGamesError(-1, "unknown"));
                    }
                }
            }
        });
    }


}
