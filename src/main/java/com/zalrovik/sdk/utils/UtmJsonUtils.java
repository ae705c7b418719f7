/*
 * Turns an install referrer string into a JSON object holding the five utm fields, using Android's
 * Uri query parsing.
 */
package com.zalrovik.sdk.utils;

import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

public class UtmJsonUtils {

    private static final String[] UTM_KEYS = {
            "utm_source", "utm_medium", "utm_campaign", "utm_term", "utm_content"
    };

    /**
     * The adExt JSON: each utm field of the referrer under its own name, "" when the referrer
     * lacks it. A referrer without an http prefix is read as a bare query string, as
     * BaseApplication.getUtmSource reads it. "{}" if the referrer cannot be read.
     */
    public static String createJsonString(Context context, String referrer) {
        try {
            // Example: "utm_source=a&utm_medium=b" becomes "?utm_source=a&utm_medium=b", giving
            // utm_source a, utm_medium b and "" for the other three; a null referrer throws here
            // and ends in "{}".
            Uri uri = Uri.parse(referrer.startsWith("http") ? referrer : "?" + referrer);
            JSONObject json = new JSONObject();
            for (String key : UTM_KEYS) {
                String value = uri.getQueryParameter(key);
                json.put(key, value != null ? value : "");
            }
            return json.toString();
        } catch (Exception e) {
            LogUtils.logError("createJsonString failed: " + e);
            return "{}";
        }
    }
}
