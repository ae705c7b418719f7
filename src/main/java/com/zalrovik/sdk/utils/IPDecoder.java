/*
 * Returns its argument unchanged, null in giving null out, so callers get exactly the configured
 * string.
 */
package com.zalrovik.sdk.utils;

/**
 * The backup addresses of SDKConfig.json pass through here. No decoding is done: the value comes
 * back as given, so the settings hold those addresses in plain form.
 */
public class IPDecoder {

    public static String decodeIP(String value) {
        return value;
    }
}
