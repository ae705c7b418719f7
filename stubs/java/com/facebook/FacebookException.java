// Stand-in for the Facebook SDK (com.facebook.android:facebook-login 17): an SDK error.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
