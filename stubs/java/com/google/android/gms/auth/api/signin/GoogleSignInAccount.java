// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth): a signed-in Google account.
package com.google.android.gms.auth.api.signin;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable, as the real one is, so a sign-in result intent can carry it. Tests build one with
 * create(...) and wrap it with GoogleSignIn.signInResultIntent(account).
 */
public class GoogleSignInAccount implements Parcelable {

    /**
     * Only these three fields are kept; the real account also carries email, photo URL and granted
     * scopes, whose getters are absent here.
     */
    private final String id;
    private final String displayName;
    private final String idToken;

    private GoogleSignInAccount(String id, String displayName, String idToken) {
        this.id = id;
        this.displayName = displayName;
        this.idToken = idToken;
    }

    /** Test hook: the account a test's sign-in ends with. Any field may be null. */
    public static GoogleSignInAccount create(String id, String displayName, String idToken) {
        return new GoogleSignInAccount(id, displayName, idToken);
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIdToken() {
        return idToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(displayName);
        dest.writeString(idToken);
    }

    public static final Creator<GoogleSignInAccount> CREATOR = new Creator<GoogleSignInAccount>() {
        @Override
        public GoogleSignInAccount createFromParcel(Parcel in) {
            return new GoogleSignInAccount(in.readString(), in.readString(), in.readString());
        }

        @Override
        public GoogleSignInAccount[] newArray(int size) {
            return new GoogleSignInAccount[size];
        }
    };
}
