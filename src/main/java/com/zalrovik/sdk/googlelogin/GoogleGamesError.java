/*
 * Immutable error value with no getters; its code and message can be reached only through
 * toString, for logging.
 */
package com.zalrovik.sdk.googlelogin;

/**
 * A failed Google sign-in: the SDK's own code (negative) or the sign-in status code, and its text.
 */
public class GoogleGamesError {

    private final int code;
    private final String message;

    public GoogleGamesError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "GoogleGamesError{code=" + code + ", message='" + message + "'}";
    }
}
