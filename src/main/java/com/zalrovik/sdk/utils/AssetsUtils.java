/*
 * Fills the static fields of AppInfoConfig and AdjustEventConfig from two JSON files in the app's
 * assets. It then asks the CDN for a per-package config that overrides a few AppInfoConfig values
 * and may open an announcement page. getAssetsConfig is the entry point: it reads SDKConfig.json,
 * starts the asynchronous CDN request, and then reads AdjustConfig.json, so the Adjust fields are
 * normally set before the CDN answer arrives. Everything is static, so the values from the last
 * call win, and later readers see whatever was set most recently.
 */
package com.zalrovik.sdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zalrovik.sdk.FullScreenWebActivity;
import com.zalrovik.sdk.YREHost;
import com.zalrovik.sdk.config.AdjustEventConfig;
import com.zalrovik.sdk.config.AppInfoConfig;
import com.zalrovik.sdk.https.InitcdnsApiRequestUtil;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

/**
 * Loads SDK settings from bundled assets into static config fields, then refreshes some of them
 * from the CDN.
 */
public class AssetsUtils {
    private static final Handler delayHandler = new Handler(Looper.getMainLooper());

    /**
     * Reads SDKConfig.json, and any missing key becomes an empty string. If reading or parsing
     * fails, the stack trace is printed and neither the network fetch nor the Adjust config load
     * runs.
     */
    public static void getAssetsConfig(Context mContext) {
        // The context goes into the static field before anything else, so the field is set even
        // when reading the file fails.
        AssetsUtils.mContext = mContext;
        try {
            // 打开assets目录中的文件
            InputStream is = mContext.getAssets().open("SDKConfig.json");

            // 读取文件内容
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            // 将字节数组转换为字符串
            String json = new String(buffer, StandardCharsets.UTF_8);

            // 解析JSON字符串
            JSONObject jsonObject = new JSONObject(json);

            // optString with a default never throws, so a missing key cannot abort the load. A
            // non-string value is turned into its text, for example 5 becomes "5".
            AppInfoConfig.host = jsonObject.optString("host","");
            AppInfoConfig.cdn = jsonObject.optString("cdn","");
            // A key that is present but holds JSON null becomes the text "null" through optString,
            // not the empty default.
            AppInfoConfig.gameCode = jsonObject.optString("gameCode","");
            // gameCode and lang are also copied by YREHost into GC and LANG when that class is
            // first used.
            AppInfoConfig.lang = jsonObject.optString("lang","");
            // The login and pay bases feed YREHost's endpoint URLs, which copy them when YREHost
            // is first used, so these assignments have to happen before that.
            AppInfoConfig.yf_login = jsonObject.optString("yf_login","");
            AppInfoConfig.yf_pay = jsonObject.optString("yf_pay","");
            // Only the two backup addresses pass through IPDecoder before they are stored.
            AppInfoConfig.backup_host = IPDecoder.decodeIP(jsonObject.optString("backup_url",""));
            AppInfoConfig.backup_cdn = IPDecoder.decodeIP(jsonObject.optString("backup_cdn",""));
            // yf_appsmobile is the base of YREHost.YF_ANNOUNCEMENT, which is opened below when the
            // remote config asks for the announcement page.
            AppInfoConfig.yf_appsmobile = jsonObject.optString("yf_appsmobile","");
            AppInfoConfig.yf_apps = jsonObject.optString("yf_apps","");
            AppInfoConfig.yf_server_url = jsonObject.optString("yf_server_url","");
            AppInfoConfig.yf_community_url = jsonObject.optString("yf_community_url","");
            AppInfoConfig.pay_type = jsonObject.optString("pay_type","");
            AppInfoConfig.platform = jsonObject.optString("platform","");
            AppInfoConfig.static_server = jsonObject.optString("static_server","");
            AppInfoConfig.tracesdk = jsonObject.optString("tracesdk","");

            // The ip_* values are copied as read, without the IPDecoder step applied to the backup
            // addresses.
            AppInfoConfig.ip_apps = jsonObject.optString("ip_apps","");
            AppInfoConfig.ip_appsmobile = jsonObject.optString("ip_appsmobile","");
            AppInfoConfig.ip_port = jsonObject.optString("ip_port","");
            AppInfoConfig.ip_login = jsonObject.optString("ip_login","");
            AppInfoConfig.ip_pay = jsonObject.optString("ip_pay","");
            AppInfoConfig.ip_tracesdk = jsonObject.optString("ip_tracesdk","");


            // The client id and the achievement keys are copied as opaque strings; nothing here
            // checks them.
            AppInfoConfig.google_client_id = jsonObject.optString("google_client_id","");
            AppInfoConfig.Achievement_2_Day = jsonObject.optString("Achievement_2_Day","");
            AppInfoConfig.Achievement_7_Day = jsonObject.optString("Achievement_7_Day","");
            AppInfoConfig.Achievement_14_Day = jsonObject.optString("Achievement_14_Day","");
            AppInfoConfig.Achievement_10_Level = jsonObject.optString("Achievement_10_Level","");
            AppInfoConfig.Achievement_30_Level = jsonObject.optString("Achievement_30_Level","");
            AppInfoConfig.Achievement_100_Level = jsonObject.optString("Achievement_100_Level","");
            AppInfoConfig.Achievement_Beginner_Level = jsonObject.optString("Achievement_Beginner_Level","");

            // Must run after the fields above are set, because the request URLs are built from cdn
            // and backup_cdn.
            getSdkConfigByNetWork(mContext);
            // Loads AdjustConfig.json; it does not use the result of the remote config request.
            getAdjustConfig(mContext);
        } catch (Exception e) {
            // Exceptions can also come from the network setup: OkHttp rejects, with
            // IllegalArgumentException, a cdn or backup_cdn that does not form a valid http or
            // https URL. That exception lands here and skips getAdjustConfig, while all
            // AppInfoConfig fields above stay assigned.
            e.printStackTrace();
            // 处理异常（如文件不存在或解析错误）
        }
    }

    /**
     * Static, so it holds the last context given to getAssetsConfig for the life of the process.
     */
    private static Context mContext;

    /**
     * Fetches the package-specific config from the CDN, with the backup_cdn URL as the
     * alternative. The fields it sets overwrite values read from assets.
     */
    private static void getSdkConfigByNetWork(Context mContext){
        // The package name is the only per-app part of the CDN path below.
        String packageName = mContext.getPackageName();
        // 创建自定义OkHttpClient实例
        OkHttpClient customClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true) // 自动重试失败请求

                .build();

        // The package name is joined straight onto "config.json" with no separator, so a package
        // a.b asks for the file a.bconfig.json under configs/.
        String initUrl = AppInfoConfig.cdn+"gc_file/NewPay2025H5/configs/"+packageName+"config.json";
        // Same path on backup_cdn, asked only if the first GET cannot be sent or answers with a
        // non-2xx status.
        String initUrlByBack = AppInfoConfig.backup_cdn+"gc_file/NewPay2025H5/configs/"+packageName+"config.json";

        // A null body leaves the values from assets in place.
        InitcdnsApiRequestUtil.executeRequest(mContext,
                initUrl,
                initUrlByBack,
                customClient,
                new InitcdnsApiRequestUtil.InitCallback() {
                    @Override
                    public void onInitResult(String requestBody) {
                        // Runs on an OkHttp worker thread once the request, and the backup if it
                        // was needed, has settled, which can be long after getAssetsConfig has
                        // returned.
                        LogUtils.logInfo("GET request completed, requestBody is: " +
                                ((requestBody == null) ? "null" : requestBody));

                        // null means both addresses failed; a body that is not a JSON object fails
                        // at parsing and changes nothing.
                        if(requestBody != null){

                            try {

                                // 解析JSON字符串
                                JSONObject jsonObject = new JSONObject(requestBody);

                                // A missing string becomes empty, so the asset values of
                                // yf_server_url and yf_community_url are replaced even when the
                                // remote file leaves those keys out.
                                String serverUrl = jsonObject.optString("serverUrl","");
                                String communityUrl = jsonObject.optString("communityUrl","");
                                String complaintAndroidUrl = jsonObject.optString("complaintAndroidUrl","");

                                // optInt with no default gives 0 for a missing or unparseable key,
                                // which leaves these flags off.
                                int activate = jsonObject.optInt("activate");
                                int login_success = jsonObject.optInt("login_success");
                                int h5_enter_game = jsonObject.optInt("h5_enter_game");
                                int h5_tutorial_complete = jsonObject.optInt("h5_tutorial_complete");

                                // Only the parse above or the page start below can throw, so once
                                // the body parses, all seven fields here are assigned, flags first
                                // and URLs after.
                                AppInfoConfig.activate = activate;
                                AppInfoConfig.login_success = login_success;
                                AppInfoConfig.h5_enter_game = h5_enter_game;
                                AppInfoConfig.h5_tutorial_complete = h5_tutorial_complete;

                                AppInfoConfig.yf_server_url = serverUrl;
                                AppInfoConfig.yf_community_url = communityUrl;
                                // yf_complaint_url is not read from the assets file, so this is
                                // the only path here that sets it.
                                AppInfoConfig.yf_complaint_url = complaintAndroidUrl;

                                // Only a value of exactly 1 opens the announcement page full
                                // screen, with the package name and method=activate as query
                                // parameters.
                                if(AppInfoConfig.activate == 1){

                                    // optInt coerces numbers and numeric strings to int, so "1"
                                    // and 1.9 both become 1 and open the page, while 2 does not.
                                    // YF_ANNOUNCEMENT already ends in "?", so the query string is
                                    // appended directly.
                                    String url = YREHost.YF_ANNOUNCEMENT +
                                            "packageName="+mContext.getPackageName()+"&method=activate";

                                    // Started from the worker thread with the context given to
                                    // getAssetsConfig; no switch to the main thread is made here.
                                    FullScreenWebActivity.start(mContext,url);
                                }

                            }catch (Exception e){
                                // Any failure here is printed and otherwise ignored; fields
                                // assigned before it keep their new values.
                                e.printStackTrace();
                            }
                        }

                    }
                });

    }

    /**
     * Reads AdjustConfig.json into the static Adjust event fields, and any missing key becomes an
     * empty string. A missing file or bad JSON leaves every field as it was.
     */
    public static void getAdjustConfig(Context mContext) {
        // Also public, so it can be called on its own; each call overwrites every Adjust field,
        // with empty strings for keys the file lacks.
        try {
            // 打开assets目录中的文件
            InputStream is = mContext.getAssets().open("AdjustConfig.json");

            // 读取文件内容
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            // 将字节数组转换为字符串
            String json = new String(buffer, StandardCharsets.UTF_8);

            // 解析JSON字符串
            JSONObject jsonObject = new JSONObject(json);

            // Each field is looked up by the exact JSON key, so a key renamed in the file reads as
            // empty.
            AdjustEventConfig.APP_TOKEN = jsonObject.optString("APP_TOKEN","");
            AdjustEventConfig.ADJUST_active_100 = jsonObject.optString("ADJUST_active_100","");
            AdjustEventConfig.ADJUST_active_50 = jsonObject.optString("ADJUST_active_50","");
            AdjustEventConfig.ADJUST_barrier_level = jsonObject.optString("ADJUST_barrier_level","");
            AdjustEventConfig.ADJUST_CALL_LOGIN_KEY = jsonObject.optString("ADJUST_CALL_LOGIN_KEY","");
            AdjustEventConfig.ADJUST_cdn_30 = jsonObject.optString("ADJUST_cdn_30","");
            AdjustEventConfig.ADJUST_cdn_5 = jsonObject.optString("ADJUST_cdn_5","");
            AdjustEventConfig.ADJUST_cdn_60 = jsonObject.optString("ADJUST_cdn_60","");
            AdjustEventConfig.ADJUST_cdn_failed = jsonObject.optString("ADJUST_cdn_failed","");
            AdjustEventConfig.ADJUST_cdn_finish = jsonObject.optString("ADJUST_cdn_finish","");
            AdjustEventConfig.ADJUST_chat = jsonObject.optString("ADJUST_chat","");
            AdjustEventConfig.ADJUST_consume_100 = jsonObject.optString("ADJUST_consume_100","");
            AdjustEventConfig.ADJUST_consume_1000 = jsonObject.optString("ADJUST_consume_1000","");
            AdjustEventConfig.ADJUST_consume_500 = jsonObject.optString("ADJUST_consume_500","");
            AdjustEventConfig.ADJUST_create_role = jsonObject.optString("ADJUST_create_role","");
            AdjustEventConfig.ADJUST_enter_game = jsonObject.optString("ADJUST_enter_game","");
            AdjustEventConfig.ADJUST_First_recharge = jsonObject.optString("ADJUST_First_recharge","");
            AdjustEventConfig.ADJUST_LOGIN_KEY = jsonObject.optString("ADJUST_LOGIN_KEY","");
            AdjustEventConfig.ADJUST_PAY_KEY = jsonObject.optString("ADJUST_PAY_KEY","");
            AdjustEventConfig.ADJUST_pull_version = jsonObject.optString("ADJUST_pull_version","");
            AdjustEventConfig.ADJUST_register = jsonObject.optString("ADJUST_register","");
            AdjustEventConfig.ADJUST_role_Level = jsonObject.optString("ADJUST_role_Level","");
            AdjustEventConfig.ADJUST_start_cdn = jsonObject.optString("ADJUST_start_cdn","");
            AdjustEventConfig.ADJUST_start_game = jsonObject.optString("ADJUST_start_game","");
            AdjustEventConfig.ADJUST_tutorial_complete = jsonObject.optString("ADJUST_tutorial_complete","");
            AdjustEventConfig.ADJUST_user_retention = jsonObject.optString("ADJUST_user_retention","");

            // These numbered and campaign event ids come from the same file; a key absent from it
            // sets its field to empty, clearing any earlier value.
            AdjustEventConfig.ADJUST_First_recharge_1 = jsonObject.optString("ADJUST_First_recharge_1","");
            AdjustEventConfig.ADJUST_2 = jsonObject.optString("ADJUST_2","");
            AdjustEventConfig.ADJUST_3 = jsonObject.optString("ADJUST_3","");

            AdjustEventConfig.ADJUST_Draw = jsonObject.optString("ADJUST_Draw","");
            AdjustEventConfig.ADJUST_Draw_Campus = jsonObject.optString("ADJUST_Draw_Campus","");
            AdjustEventConfig.ADJUST_physical_600 = jsonObject.optString("ADJUST_physical_600","");
            AdjustEventConfig.ADJUST_Partner = jsonObject.optString("ADJUST_Partner","");
            AdjustEventConfig.ADJUST_Resources_8 = jsonObject.optString("ADJUST_Resources_8","");
            AdjustEventConfig.ADJUST_impel_down = jsonObject.optString("ADJUST_impel_down","");
            AdjustEventConfig.ADJUST_level_27 = jsonObject.optString("ADJUST_level_27","");
            AdjustEventConfig.ADJUST_level_30 = jsonObject.optString("ADJUST_level_30","");



        } catch (Exception e) {
            e.printStackTrace();
            // 处理异常（如文件不存在或解析错误）
        }



    }
}
