package com.zalrovik.sdk.https;

import android.content.Context;

import com.zalrovik.sdk.SDKTrackEvent;
import com.zalrovik.sdk.constant.Constant;
import com.zalrovik.sdk.utils.LogUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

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
        post(client, url, body, new CreateOrderCallback() {
            @Override
            public void onCreateOrderResult(String response) {
                if (response != null) {
                    callback.onCreateOrderResult(response);
                    return;
                }
                LogUtils.logError("create order failed at " + url + ", trying " + backupUrl);
                post(client, backupUrl, body, new CreateOrderCallback() {
                    @Override
                    public void onCreateOrderResult(String backupResponse) {
                        if (backupResponse == null) {
                            SDKTrackEvent.reportLog(context, "createorderfail \n" + url + "\n" + backupUrl, Constant.CREATEORDERFAIL);
                        }
                        callback.onCreateOrderResult(backupResponse);
                    }
                });
            }
        });
    }

    private static void post(OkHttpClient client, final String url, RequestBody body, final CreateOrderCallback callback) {
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.logError("create order request failed: " + url + " => " + e);
                callback.onCreateOrderResult(null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String result = null;
                try (ResponseBody responseBody = response.body()) {
                    if (response.isSuccessful() && responseBody != null) {
                        result = responseBody.string();
                    } else {
                        LogUtils.logError("create order answered " + response.code() + ": " + url);
                    }
                } catch (IOException e) {
                    LogUtils.logError("create order response unreadable: " + url + " => " + e);
                }
                callback.onCreateOrderResult(result);
            }
        });
    }
}
