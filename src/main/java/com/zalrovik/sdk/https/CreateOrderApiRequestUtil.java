/*
 * Posts an order-creation request through the shared primary-then-backup helper in
 * InitcdnsApiRequestUtil, reports total failure, and passes the answer's body on unchanged.
 */
package com.zalrovik.sdk.https;

import android.content.Context;

import com.zalrovik.sdk.SDKTrackEvent;
import com.zalrovik.sdk.constant.Constant;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 创建订单：先请求主地址，失败时请求备用地址
 */
public class CreateOrderApiRequestUtil {

    /**
     * Gets the answer's body, or null when both addresses failed. Runs on an OkHttp worker thread.
     */
    public interface CreateOrderCallback {
        void onCreateOrderResult(String response);
    }

    /**
     * A request fails when it cannot be sent or its HTTP status is not 2xx; the primary failing
     * sends the same body to backupUrl, and both failing is reported as CREATEORDERFAIL.
     */
    public static void executeRequest(final Context context, final String url, final String backupUrl,
                                      final OkHttpClient client, final RequestBody body,
                                      final CreateOrderCallback callback) {
        // The same RequestBody goes into both requests, and the backup is sent only after the
        // primary has finished.
        InitcdnsApiRequestUtil.sendWithBackup(client, post(url, body), post(backupUrl, body), response -> {
            if (response == null) {
                // The report is sent before the callback, and the callback still runs with null,
                // so the caller always hears exactly once.
                SDKTrackEvent.reportLog(context, "createorderfail \n" + url + "\n" + backupUrl, Constant.CREATEORDERFAIL);
            }
            callback.onCreateOrderResult(response);
        });
    }

    private static Request post(String url, RequestBody body) {
        return new Request.Builder()
                .url(url)
                .post(body)
                .build();
    }
}
