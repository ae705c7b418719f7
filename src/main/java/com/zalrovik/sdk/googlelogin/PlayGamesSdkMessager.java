/*
 * Serves as a process-wide singleton around the Play Games v2 SDK for checking sign-in, unlocking
 * and incrementing achievements, and opening the achievements screen. Each achievement method
 * first calls getGamesSignInClient. That stores the activity's sign-in client in a shared field
 * and checks whether the player is authenticated. If not, it falls back to an interactive sign-in.
 * The achievement action runs only in the success callback, so it always happens after
 * authentication has been confirmed or obtained.
 */
package com.zalrovik.sdk.googlelogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.zalrovik.sdk.googlelogin.callback.GamesSignLoginCallBack;
import com.zalrovik.sdk.utils.LogUtils;

public class PlayGamesSdkMessager {


    /**
     * The request code passed with the achievements screen; this class does not read the result.
     */
    private static final int RC_ACHIEVEMENT_UI = 9003;

    private static PlayGamesSdkMessager instance;

    /**
     * The client of the activity that asked last; signIn uses it.
     */
    private GamesSignInClient gamesSignInClient;

    private PlayGamesSdkMessager() {
    }

    /**
     * The instance is created on the first call and kept in a static field for the life of the
     * process.
     */
    public static PlayGamesSdkMessager getInstance() {
        if (null == instance) {
            instance = new PlayGamesSdkMessager();
        }
        return instance;
    }



    /**
     * Play Games v2 expects the SDK to be initialized before any of its clients are requested.
     */
    public void initialize(final Context context) {
        PlayGamesSdk.initialize(context);
    }


    private void signIn(GamesSignLoginCallBack callBack) {
        // signIn reads the shared field, so it depends on getGamesSignInClient having stored a
        // client first. That is the only place it is called from.
        gamesSignInClient.signIn().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
            @Override
            public void onComplete(Task<AuthenticationResult> task) {
                // Success requires both a finished task and an authenticated result. A failed task
                // or an unauthenticated result is reported as a login failure.
                if (task.isSuccessful() && task.getResult().isAuthenticated()) {
                    callBack.onLoginSuccess();
                } else {
                    callBack.onLoginFailed();
                }
            }
        });
    }

    /**
     * A player who is already signed in goes straight to onLoginSuccess; otherwise signIn is tried
     * and its outcome is reported.
     */
    public void getGamesSignInClient(final Activity activity, final GamesSignLoginCallBack callBack) {
        gamesSignInClient = PlayGames.getGamesSignInClient(activity);
        gamesSignInClient.isAuthenticated().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
            @Override
            public void onComplete(Task<AuthenticationResult> task) {
                if (task.isSuccessful() && task.getResult().isAuthenticated()) {
                    callBack.onLoginSuccess();
                } else {
                    signIn(callBack);
                }
            }
        });
    }

    /**
     * Each call repeats the authentication check, so an unlock may show the sign-in flow before it
     * runs.
     */
    public void unlock(Activity activity, String achievementID) {
        getGamesSignInClient(activity, new GamesSignLoginCallBack() {
            @Override
            public void onLoginFailed() {
                LogUtils.logInfo("google play game v2 login failed");
            }

            @Override
            public void onLoginSuccess() {
                PlayGames.getAchievementsClient(activity).unlock(achievementID);
            }
        });
    }

    public void increment(Activity activity, String achievementID, int cnt) {
        getGamesSignInClient(activity, new GamesSignLoginCallBack() {
            @Override
            public void onLoginFailed() {
                LogUtils.logInfo("google play game v2 login failed");
            }

            @Override
            public void onLoginSuccess() {
                // The achievement is advanced by cnt steps, and only after sign-in succeeds.
                PlayGames.getAchievementsClient(activity).increment(achievementID, cnt);
            }
        });
    }



    public void showAchievements(Activity activity) {
        getGamesSignInClient(activity, new GamesSignLoginCallBack() {
            @Override
            public void onLoginFailed() {
            }

            @Override
            public void onLoginSuccess() {
                // The intent is fetched asynchronously. If fetching it fails, no listener handles
                // that and nothing opens.
                PlayGames.getAchievementsClient(activity).getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        activity.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                    }
                });
            }
        });
    }



}
