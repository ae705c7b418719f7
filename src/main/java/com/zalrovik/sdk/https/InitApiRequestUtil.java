package com.zalrovik.sdk.https;

import android.content.Context;

import com.zalrovik.sdk.SDKTrackEvent;
import com.zalrovik.sdk.SharedPreferencesSingleton;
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

import org.json.JSONObject;

/**
 * SDK 初始化：先请求主地址，不可用时请求备用地址
 */
public class InitApiRequestUtil {

    /**
     * Runs on an OkHttp worker thread, after the outcome is stored under "is_init".
     */
    public interface InitCallback {
        void onInitResult(boolean success);
    }

    /**
     * Init succeeds when an address answers HTTP 200 with a JSON "code" of 1000. The backup is
     * asked only when the primary cannot be reached or answers another HTTP status; otherwise the
     * primary's answer decides. The outcome is saved as the preference "is_init", and a failure is
     * reported as INITFAIL.
     */
    public static void executeRequest(final Context context, final String url, final String backupUrl,
                                      final RequestBody body, final OkHttpClient client,
                                      final InitCallback callback) {
        post(client, url, body, new Answer() {
            @Override
            public void onAnswer(String response, String error) {
                if (response != null) {
                    finish(context, url, response, null, callback);
                    return;
                }
                LogUtils.logError("init failed at " + url + " (" + error + "), trying " + backupUrl);
                post(client, backupUrl, body, new Answer() {
                    @Override
                    public void onAnswer(String backupResponse, String backupError) {
                        finish(context, backupUrl, backupResponse, backupError, callback);
                    }
                });
            }
        });
    }

    private static void finish(Context context, String url, String response, String error,
                               InitCallback callback) {
        boolean success = false;
        try {
            success = response != null && new JSONObject(response).optInt("code") == 1000;
        } catch (Exception e) {
            LogUtils.logError("init answer unreadable: " + response);
        }
        String answer = response != null ? response : error;
        LogUtils.logInfo("init " + (success ? "succeeded" : "failed") + " at " + url + " => " + answer);
        SharedPreferencesSingleton.getInstance(context).saveBoolean("is_init", success);
        if (!success) {
            SDKTrackEvent.reportLog(context, "initfail \n" + url + "\n" + answer, Constant.INITFAIL);
        }
        callback.onInitResult(success);
    }

    /**
     * Gets the body of an HTTP 200 answer, or null with the reason.
     */
    private interface Answer {
        void onAnswer(String response, String error);
    }

    private static void post(OkHttpClient client, String url, RequestBody body, final Answer answer) {
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer.onAnswer(null, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                String result = null;
                String error = null;
                try (ResponseBody responseBody = response.body()) {
                    if (response.code() == 200 && responseBody != null) {
                        result = responseBody.string();
                    } else {
                        error = "HTTP " + response.code();
                    }
                } catch (IOException e) {
                    error = e.toString();
                }
                answer.onAnswer(result, error);
            }
        });
    }
}
