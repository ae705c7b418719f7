// Stand-in for Play Install Referrer (com.android.installreferrer:installreferrer): answers the referrer of a direct install from Play.
package com.android.installreferrer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

/**
 * The connection always succeeds; its result is posted to the main looper, as the real client
 * delivers it on the main thread. The referrer is the one Play gives a direct install,
 * "utm_source=google-play&utm_medium=organic", unless a test sets another with
 * setInstallReferrer(String).
 */
public class InstallReferrerClient {

    private static final String ORGANIC_REFERRER = "utm_source=google-play&utm_medium=organic";

    private static volatile String installReferrer = ORGANIC_REFERRER;

    private volatile boolean connected = false;

    InstallReferrerClient() {
    }

    /**
     * The context is ignored here, while the library's builder keeps it to bind to the Play Store
     * app.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final InstallReferrerStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                listener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK);
            }
        });
    }

    /** Throws IllegalStateException before the connection is set up or after it ended. */
    public ReferrerDetails getInstallReferrer() throws RemoteException {
        if (!connected) {
            throw new IllegalStateException("Service not connected. Please start a connection before using the service.");
        }
        Log.i("InstallReferrerClient", "install referrer: " + installReferrer);
        return new ReferrerDetails(ReferrerDetails.bundleOf(installReferrer));
    }

    public void endConnection() {
        connected = false;
    }

    /** Test hook: the referrer later getInstallReferrer() calls answer; null restores the organic one. */
    public static void setInstallReferrer(String referrer) {
        installReferrer = referrer != null ? referrer : ORGANIC_REFERRER;
    }

    public static final class Builder {
        Builder() {
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    public static final class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;

        private InstallReferrerResponse() {
        }
    }
}
