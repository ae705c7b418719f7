/*
 * Wraps the asynchronous Install Referrer connection in a three-way callback. Setup starts a
 * connection, its answer code picks success, unavailable or failure, and the connection is closed
 * after that one answer. Each fetchInstallReferrer call makes its own client, so overlapping calls
 * never share a connection.
 */
package com.zalrovik.sdk.referrer;

import android.content.Context;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.zalrovik.sdk.utils.LogUtils;

/**
 * Reads the install referrer from the Play Store through the Install Referrer library, once per
 * fetchInstallReferrer call, and closes the connection after the answer.
 */
public class InstallReferrerUtil {

    public interface ReferrerCallback {
        void onReferrerSuccess(String referrer);

        void onReferrerFailed(String error);

        void onReferrerUnavailable(String reason);
    }

    private final Context mContext;

    public InstallReferrerUtil(Context context) {
        this.mContext = context;
    }

    /**
     * OK gives the referrer; FEATURE_NOT_SUPPORTED and SERVICE_UNAVAILABLE mean there is none to
     * read; any other answer, or an error while reading, is a failure.
     */
    public void fetchInstallReferrer(ReferrerCallback callback) {
        // A new client per call, held only by the listener below, so endConnection closes exactly
        // the connection this call opened.
        InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(mContext).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        try {
                            // getInstallReferrer can throw once the service has gone away; such an
                            // error, like any other here, is reported as a failure.
                            String referrer = referrerClient.getInstallReferrer().getInstallReferrer();
                            LogUtils.logInfo("install referrer: " + referrer);
                            callback.onReferrerSuccess(referrer);
                        } catch (Exception e) {
                            callback.onReferrerFailed(e.toString());
                        }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        callback.onReferrerUnavailable("install referrer not supported by the store app");
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        callback.onReferrerUnavailable("install referrer service unavailable");
                        break;
                    default:
                        callback.onReferrerFailed("install referrer response code " + responseCode);
                        break;
                }
                // Runs after whichever callback was chosen, including after a failure, so the
                // connection is not left open once setup has answered.
                referrerClient.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                // Only logged: the callback is not told, and no reconnect is tried.
                LogUtils.logInfo("install referrer service disconnected");
            }
        });
    }
}
