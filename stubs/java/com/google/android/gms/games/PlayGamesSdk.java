// Stand-in for Play Games Services v2 (com.google.android.gms:play-services-games-v2): SDK start-up.
package com.google.android.gms.games;

import android.content.Context;
import android.util.Log;

public final class PlayGamesSdk {

    private static volatile boolean initialized;

    private PlayGamesSdk() {
    }

    public static void initialize(Context context) {
        Log.i("PlayGamesSdk", "initialize: " + context.getPackageName());
        initialized = true;
    }

    /** As the service does, the clients refuse to work before initialize. */
    static void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException("PlayGamesSdk.initialize(context) has not been called");
        }
    }
}
