/*
 * Offers static helpers around Google Play services. One checks whether the services are usable.
 * One builds a Google account sign-in client, asking for an ID token only when a server client ID
 * is given. The third is meant to build a Play Games client. Failures are caught, printed and
 * returned as false or null instead of being thrown.
 */
package com.zalrovik.sdk.googlelogin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.zalrovik.sdk.utils.LogUtils;

public class GoogleGamesUtil {

    /**
     * 是否安装和可用 google play services
     */
    public static boolean isGooglePlayServicesAvailable(Context context) {
        // A null context, any result other than SUCCESS, and any exception all give false.
        boolean result = false;
        if (context == null) {
            return result;
        }
        try {
            result = GoogleApiAvailability.getInstance()
                    .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 构建 Google 账号登录客户端，传入 serverClienID 时请求 idToken
     */
    public static GoogleSignInClient buildGoogleAccountSignInClient(Activity activity, String serverClienID) {
        LogUtils.logInfo("GoogleGamesUtil.buildGoogleAccountSignInClient(...) called");
        GoogleSignInClient result = null;
        try {
            GoogleSignInOptions signInOptions = null;
            // A null or empty ID means default sign-in options without an ID token. A non-empty ID
            // requests an ID token issued for that server client.
            if (!TextUtils.isEmpty(serverClienID)) {
                signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(serverClienID)
                        .build();
            } else {
                signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .build();
            }
            // If building the options or the client throws, the method returns null, so callers
            // must be ready for a null client.
            result = GoogleSignIn.getClient(activity, signInOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * 谷歌 Play 游戏登录客户端，目前未实现，始终返回 null
     */
    public static GoogleSignInClient buildGoogleGamesSignInClient(Activity activity) {
        LogUtils.logInfo("GoogleGamesUtil.buildSignInClient(...) called");
        // This returns null on every call, whatever activity is passed.
        return null;
    }

}
