/*
 * Reuses RequestManager's builder, client and callback handling, changing only the endpoint
 * through getUrl; it keeps its own singleton field, so its instance is a separate object from
 * RequestManager's.
 */
package com.zalrovik.sdk.utils;

import android.content.Context;

import com.zalrovik.sdk.config.AppInfoConfig;

/**
 * RequestManager's requests with the same common fields, posted to AppInfoConfig.tracesdk +
 * "attribution".
 */
public class RequestReferrerUtils extends RequestManager {

    private static RequestReferrerUtils instance;

    private RequestReferrerUtils() {
    }

    public static synchronized RequestReferrerUtils getInstance(Context context) {
        if (instance == null) {
            instance = new RequestReferrerUtils();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    @Override
    protected String getUrl() {
        return AppInfoConfig.tracesdk + "attribution";
    }
}
