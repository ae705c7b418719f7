package com.zalrovik.sdk.googlelogin;

import android.app.Activity;
import android.content.Context;

import com.zalrovik.sdk.googlelogin.callback.GamesSignLoginCallBack;
import com.zalrovik.sdk.utils.LogUtils;

public class PlayGamesSdkMessager {


    private static final int RC_ACHIEVEMENT_UI = 9003;

    /**
     * Created on first getInstance() call and kept for the life of the process.
     */
    private static PlayGamesSdkMessager instance;

    private PlayGamesSdkMessager() {
    }

    public static PlayGamesSdkMessager getInstance() {
        if (null == instance) {
            instance = new PlayGamesSdkMessager();
        }
        return instance;
    }



    public void initialize(final Context context) {

    }


    private void signIn(GamesSignLoginCallBack callBack) {

    }

    public void getGamesSignInClient(final Activity activity, final GamesSignLoginCallBack callBack) {

    }

    /**
     * The sign-in outcome goes nowhere but a log line on failure; callers get no result back.
     */
    public void unlock(Activity activity, String achievementID) {
        getGamesSignInClient(activity, new GamesSignLoginCallBack() {
            @Override
            public void onLoginFailed() {
                LogUtils.logInfo("google play game v2 login failed");
            }

            @Override
            public void onLoginSuccess() {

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
            }
        });
    }



    /**
     * Both outcomes are ignored.
     */
    public void showAchievements(Activity activity) {
        getGamesSignInClient(activity, new GamesSignLoginCallBack() {
            @Override
            public void onLoginFailed() {
            }

            @Override
            public void onLoginSuccess() {
            }
        });
    }



}
