/*
 * Posts the SDK init request through the shared primary-then-backup helper, judges the answer,
 * stores the result and reports failure, always ending with one call to InitCallback.
 */
package com.zalrovik.sdk.https;

import android.content.Context;

import com.zalrovik.sdk.SDKTrackEvent;
import com.zalrovik.sdk.SharedPreferencesSingleton;
import com.zalrovik.sdk.constant.Constant;
import com.zalrovik.sdk.utils.LogUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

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
     * Init succeeds when an address answers HTTP 2xx with a JSON "code" of 1000. The backup is
     * asked only when the primary cannot be reached or answers another HTTP status; otherwise the
     * primary's answer decides. The outcome is saved as the preference "is_init", and a failure is
     * reported as INITFAIL.
     */
    public static void executeRequest(final Context context, final String url, final String backupUrl,
                                      final RequestBody body, final OkHttpClient client,
                                      final InitCallback callback) {
        Request primary = new Request.Builder().url(url).post(body).build();
        Request backup = new Request.Builder().url(backupUrl).post(body).build();
        InitcdnsApiRequestUtil.sendWithBackup(client, primary, backup, response -> {
            boolean success = false;
            try {
                // A body that is not JSON throws, which leaves success false, and a JSON body
                // without code gives 0, also a failure. For example, {"code":1000} succeeds, and
                // so does {"code":"1000"}, because optInt turns the numeric string into 1000.
                success = response != null && new JSONObject(response).optInt("code") == 1000;
            } catch (Exception e) {
                LogUtils.logError("init answer unreadable: " + response);
            }
            String answer = response != null ? response : "no answer";
            LogUtils.logInfo("init " + (success ? "succeeded" : "failed") + " => " + answer);
            // The flag is written on every outcome, so a failed init clears a true left by an
            // earlier run.
            SharedPreferencesSingleton.getInstance(context).saveBoolean("is_init", success);
            if (!success) {
                SDKTrackEvent.reportLog(context, "initfail \n" + url + "\n" + backupUrl + "\n" + answer, Constant.INITFAIL);
            }
            // Runs after the save and the report, so the callback can already read is_init.
            callback.onInitResult(success);
        });
    }
}
