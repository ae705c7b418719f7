// Stand-in for the Facebook SDK (com.facebook.android:facebook-core 17): the signed-in user's access token.
package com.facebook;

import java.util.Date;

public final class AccessToken {

    private static volatile AccessToken current;

    private final String token;
    private final String userId;
    private final Date expires;

    /** Built by LoginManager for the signed-in user a test set. */
    public AccessToken(String token, String userId, Date expires) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        // Kept only in memory here, unlike the SDK, which also caches the current token on disk.
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }
}
