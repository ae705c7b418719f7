/*
 * Builds, once, every backend endpoint the SDK calls by appending a fixed path to a base address
 * held in AppInfoConfig. The values are copied when the class is initialised, so later changes to
 * AppInfoConfig never reach them. Init and order creation each have a second URL on backup_host,
 * and the page URLs are prefixes to which a query string is appended.
 */
package com.zalrovik.sdk;

import com.zalrovik.sdk.config.AppInfoConfig;

/**
 * Endpoint URLs of the SDK's backend, built from AppInfoConfig when this class is first used, which
 * is after AssetsUtils has read SDKConfig.json. The page URLs end in "?" or "&" so that
 * "key=value&..." can follow.
 */
public class YREHost {

    public static final String GC = AppInfoConfig.gameCode;
    public static final String LANG = AppInfoConfig.lang;
    public static final String CDN = AppInfoConfig.cdn;
    // Empty: callers send the package name of the app itself.
    public static final String INTERNAL_PACKAGE = "";

    /**
     * Each base address is joined to its path with no separator in between, so the base itself has
     * to end in the path separator for the path to land in the right place.
     */
    public static final String YF_INIT = AppInfoConfig.host + "sdk/init";
    public static final String YF_BACKUP_INIT = AppInfoConfig.backup_host + "sdk/init";
    public static final String YF_LOGIN = AppInfoConfig.yf_login + "user/login";
    public static final String YF_ROLE_START_GAME = AppInfoConfig.yf_apps + "role/startGame";
    public static final String YF_REPOST_ROLE = AppInfoConfig.yf_apps + "role/report";
    public static final String YF_REPOST_DELUSERCACHE = AppInfoConfig.yf_apps + "user/delete";
    public static final String YF_PAY = AppInfoConfig.yf_pay + "order/create";
    public static final String YF_BACK_UP_PAY = AppInfoConfig.backup_host + "order/create";
    public static final String YF_PAY_CREATE_ORDER = AppInfoConfig.yf_pay + "order/web";
    public static final String YF_CALLBACK = AppInfoConfig.yf_pay + "google/callback";
    public static final String YF_REP_CALLBACK = AppInfoConfig.yf_pay + "google/repay";
    public static final String YF_CHECK_IS_PAY_FRIST = AppInfoConfig.yf_pay + "order/isFirst";
    public static final String YF_ANNOUNCEMENT = AppInfoConfig.yf_appsmobile + "announcement?";
    public static final String YF_ANDROID_LOGIN = AppInfoConfig.yf_login + "page/login?";
    public static final String YF_ANDROID_LOCAL = AppInfoConfig.yf_login + "page/local?";
}
