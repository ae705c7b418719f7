/*
 * Sends HTTP requests asynchronously with OkHttp and turns each one into a single String-or-null
 * result. send makes one request, sendWithBackup chains a second request on the first one's
 * failure, and executeRequest applies that to a pair of GET requests. The init and order-creation
 * utilities in this package reuse sendWithBackup for their POST requests.
 */
package com.zalrovik.sdk.https;

import android.content.Context;

import com.zalrovik.sdk.utils.LogUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 读取CDN上的配置：先请求主地址，失败时请求备用地址
 */
public class InitcdnsApiRequestUtil {

    /**
     * Gets the answer's body, or null when both addresses failed. Runs on an OkHttp worker thread.
     */
    public interface InitCallback {
        void onInitResult(String requestBody);
    }

    /**
     * A GET fails when it cannot be sent or its HTTP status is not 2xx; then backupUrl is asked.
     */
    public static void executeRequest(Context context, String url, String backupUrl,
                                      OkHttpClient client, InitCallback callback) {
        sendWithBackup(client, new Request.Builder().url(url).get().build(),
                new Request.Builder().url(backupUrl).get().build(), callback);
    }

    /**
     * Sends primary and, when it fails, backup; the callback gets the first 2xx body, or null.
     */
    static void sendWithBackup(final OkHttpClient client, final Request primary, final Request backup,
                               final InitCallback callback) {
        send(client, primary, body -> {
            if (body != null) {
                callback.onInitResult(body);
                return;
            }
            LogUtils.logError(primary.url() + " failed, trying " + backup.url());
            // The backup's result, null included, goes straight to the caller; there is no third
            // attempt.
            send(client, backup, callback);
        });
    }

    /**
     * Sends the request; the callback gets the body of a 2xx answer, or null when the request
     * cannot be sent or is answered otherwise. It runs on an OkHttp worker thread.
     */
    static void send(OkHttpClient client, final Request request, final InitCallback callback) {
        // enqueue returns at once, so every caller gets its result later on an OkHttp thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.logError("request failed: " + request.url() + " => " + e);
                callback.onInitResult(null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String result = null;
                // Closing the body in try-with-resources releases the connection on every path,
                // including non-2xx answers.
                try (ResponseBody responseBody = response.body()) {
                    if (response.isSuccessful() && responseBody != null) {
                        // string() reads the whole body into memory and decodes it.
                        result = responseBody.string();
                    } else {
                        LogUtils.logError("answered " + response.code() + ": " + request.url());
                    }
                } catch (IOException e) {
                    LogUtils.logError("response unreadable: " + request.url() + " => " + e);
                }
                // Runs once per answer whatever happened above; a body that could not be read
                // gives null, the same as a failed request.
                callback.onInitResult(result);
            }
        });
    }
}
