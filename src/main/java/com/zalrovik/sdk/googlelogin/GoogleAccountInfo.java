/*
 * Immutable snapshot of a signed-in Google account. The constructor's id and idToken are stored as
 * uid and token and read back through getUid and getToken.
 */
package com.zalrovik.sdk.googlelogin;

/**
 * The signed-in Google account: its id, display name and idToken (name and idToken may be null).
 */
public class GoogleAccountInfo {

    private final String uid;
    private final String name;
    private final String token;

    public GoogleAccountInfo(String id, String name, String idToken) {
        this.uid = id;
        this.name = name;
        this.token = idToken;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getToken() {
        return token;
    }

    /**
     * Prints the id and name only; the idToken is left out of logs.
     */
    @Override
    public String toString() {
        return "GoogleAccountInfo{uid='" + uid + "', name='" + name + "'}";
    }
}
