/*
 * Builds and sends tracking events. A caller gets the shared instance, fills a
 * RequestParamsBuilder with the event's fields, calls build to append the common app and device
 * fields, and passes the body to execute, which posts it asynchronously to the URL from getUrl.
 * Subclasses change only getUrl, so the same builder, client and callback handling serve other
 * endpoints.
 */
package com.zalrovik.sdk.utils;

import android.content.Context;

import com.zalrovik.sdk.YREHost;
import com.zalrovik.sdk.bean.YREAdBean;
import com.zalrovik.sdk.callback.RequestResultListener;
import com.zalrovik.sdk.config.AppInfoConfig;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Posts tracking events as form fields to AppInfoConfig.tracesdk + "event". Every event carries
 * the common fields added in RequestParamsBuilder.build.
 */
public class RequestManager {

    private static RequestManager instance;
    /**
     * Static and final, so its connection pool and dispatcher are shared by RequestManager and
     * every subclass for the life of the process.
     */
    private static final OkHttpClient client = new OkHttpClient();

    protected Context context;

    protected RequestManager() {
    }

    /**
     * Keeps the application context of the latest caller, which the common fields are read from.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager();
        }
        // Storing the application context keeps an Activity passed in from being held by the
        // static instance after it is gone; a null context throws here.
        instance.context = context.getApplicationContext();
        return instance;
    }

    protected String getUrl() {
        return AppInfoConfig.tracesdk + "event";
    }

    public RequestParamsBuilder newRequestParamsBuilder() {
        return new RequestParamsBuilder(context);
    }

    /**
     * The listener runs on an OkHttp worker thread: onSuccess with the body of a 2xx answer,
     * onFailure for any other status or when the request cannot be sent.
     */
    public void execute(RequestBody body, String tag, RequestResultListener listener) {
        // getUrl is resolved on every call, so a subclass override or a changed
        // AppInfoConfig.tracesdk applies to the next request.
        String url = getUrl();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        LogUtils.logInfo(tag + " => " + url);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailure(tag + ": " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String result;
                // try-with-resources closes the body in every branch, which releases the
                // connection; the body is read before the status check so an error reply's text
                // can go into the failure message.
                try (ResponseBody responseBody = response.body()) {
                    result = responseBody == null ? "" : responseBody.string();
                } catch (IOException e) {
                    // A body that fails to read counts as a failure even when the status was 2xx,
                    // and return stops onSuccess from also running.
                    listener.onFailure(tag + ": " + e);
                    return;
                }
                if (response.isSuccessful()) {
                    listener.onSuccess(result);
                } else {
                    listener.onFailure(tag + ": HTTP " + response.code() + " " + result);
                }
            }
        });
    }

    /**
     * Collects an event's form fields. A null value is sent as "".
     */
    public static class RequestParamsBuilder {
        private final Context context;
        private final FormBody.Builder formBuilder = new FormBody.Builder();

        RequestParamsBuilder(Context context) {
            this.context = context;
        }

        /**
         * Keys are not checked for duplicates; adding the same key twice sends both pairs, in
         * order.
         */
        public RequestParamsBuilder addParam(String key, String value) {
            formBuilder.add(key, value == null ? "" : value);
            return this;
        }

        /**
         * Appends the common fields after the caller's own, so calling build twice on one builder
         * sends them twice; each request needs a new builder.
         */
        public RequestBody build() {
            addParam("gameCode", YREHost.GC)
                    .addParam("packageName", context.getPackageName())
                    .addParam("os", "android")
                    .addParam("googleAdid", YREAdBean.getGoogleAdId())
                    .addParam("adid", YREAdBean.getAdid())
                    .addParam("deviceInfo", DeviceInfoUtil.getDeviceInfoJson())
                    .addParam("sdkExt", DeviceInfoUtil.getSdkExt(context))
                    .addParam("carrier", DeviceInfoUtil.getCarrier(context))
                    .addParam("timezone", DeviceInfoUtil.getTimezoneAbbreviation());
            return formBuilder.build();
        }
    }
}
