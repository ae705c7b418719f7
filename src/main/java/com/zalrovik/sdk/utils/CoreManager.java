/*
 * Sends the SDK's account, role, payment and account-deletion requests to endpoints held in
 * YREHost, and opens the AI help, community and complaint web pages in a Custom Tab. Each request
 * is built as a url-encoded form from caller arguments, fixed fields and values read from
 * YREAdBean and the shared preferences, logged through printRequestBodyParameters, then posted on
 * one shared OkHttp client. Most requests go through execute, which hands the raw reply text or
 * the error to a RequestResultListener on an OkHttp worker thread. init and pay instead use helper
 * classes that are given a primary and a backup URL. Callers reach all of it through the lazily
 * created singleton.
 */
package com.zalrovik.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;

import com.android.billingclient.api.Purchase;
import com.zalrovik.sdk.SharedPreferencesSingleton;
import com.zalrovik.sdk.YREGooglePay;
import com.zalrovik.sdk.YREHost;
import com.zalrovik.sdk.YREPayActivity;
import com.zalrovik.sdk.ZALROVIK;
import com.zalrovik.sdk.bean.YREAdBean;
import com.zalrovik.sdk.config.AppInfoConfig;
import com.zalrovik.sdk.https.CreateOrderApiRequestUtil;
import com.zalrovik.sdk.https.InitApiRequestUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

public class CoreManager {

    /**
     * Created on first use in getInstance and never reset, so every caller in the process shares
     * one CoreManager and its client.
     */
    private static CoreManager instance;

    /**
     * One client serves every request of this class, so connections are pooled and reused. Each
     * connect, read and write phase may take up to 60 seconds, and a failed connection is retried
     * before the call reports failure.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build();

    /**
     * Holds the last request logged by printRequestBodyParameters, as the endpoint plus "?" plus
     * the url-encoded form body. It is static and overwritten by each new request, so a reader
     * sees only the most recent one.
     */
    public static String requestUrl;

    /**
     * Private so the only way to get an instance is getInstance.
     */
    private CoreManager() {}

    /**
     * Synchronized so two threads calling at once cannot each create an instance.
     */
    public static synchronized CoreManager getInstance() {
        if (instance == null) {
            instance = new CoreManager();
        }
        return instance;
    }

    /**
     * 初始化SDK参数
     * @param context
     * @param result
     */
    public void init(Context context,ZALROVIK.YFSDKInitCallBack result){
        // pckv carries the running app's numeric version code as text, made by appending it to an
        // empty string.
        FormBody body = new FormBody.Builder()
                .add("gc", YREHost.GC)
                .add("pck", context.getPackageName())
                .add("os", "android")
                .add("pckv", "" + DeviceInfoUtil.getLongVersionCode(context))
                .build();

        // The helper gets both the primary and the backup init URL plus the shared client. Its
        // boolean result is passed straight to the caller's callback, on whatever thread the
        // helper reports it.
        InitApiRequestUtil.executeRequest(context, YREHost.YF_INIT, YREHost.YF_BACKUP_INIT, body, client, new InitApiRequestUtil.InitCallback() {
            @Override
            public void onInitResult(boolean success) {
                result.onInitResult(success);
            }
        });
    }

    /**
     * 请求登录信息
     * @param context
     * @param packageName   宿主包名
     * @param onid
     * @param listener
     */
    public void login(Context context,String packageName,String onid,RequestResultListener listener) {
        // Protocol version sent to the server is "v1.3" by default. It becomes "v1.2" whenever the
        // GC value contains "FHZTCG" anywhere, not only when the two are equal.
        String version = "v1.3";
        if (YREHost.GC.contains("FHZTCG")) {
            version = "v1.2";
        }

        FormBody body = new FormBody.Builder()
                .add("uid", "")
                .add("token", "")
                .add("gc", YREHost.GC)
                .add("scd", YREHost.GC + "ANDROID")
                .add("time", "")
                .add("pck", packageName)
                .add("ealPck", packageName)
                .add("os", "android")
                .add("cdn", YREHost.CDN.replace("https://", "").replace("/", ""))
                .add("lang", LanguageUtils.getLanguageCode(context))
                .add("onid", onid)
                .add("version", version)
                .add("googleAdid", TextUtils.isEmpty(YREAdBean.getGoogleAdId()) ? "" : YREAdBean.getGoogleAdId())
                .add("adid", TextUtils.isEmpty(YREAdBean.getAdid()) ? "" : YREAdBean.getAdid())
                .build();

        Request request = new Request.Builder()
                .url(YREHost.YF_LOGIN)
                .post(body)
                .build();
        // Logged before the call is queued, so requestUrl already names this login even if the
        // network call later fails.
        printRequestBodyParameters(YREHost.YF_LOGIN,body);

        // Returns at once; the reply arrives later on an OkHttp worker thread through the
        // listener.
        execute(request,"login",listener);
    }

    /**
     * 统计过点信息
     * @param context
     * @param ps        用户唯一id
     * @param ri        角色id
     * @param rn        角色名称
     * @param rl        角色等级
     * @param sc        服务器CODE
     * @param sn        服务器名称
     * @param listener
     */
    public void roleStartGame(Context context,String ps,String ri,String rn,String rl,String sc,String sn,RequestResultListener listener) {
        // ck and t come from values cached earlier under toCacheInfoCK and toCacheInfoT. When
        // nothing has been cached, both are sent as empty strings.
        String ck = SharedPreferencesSingleton.getInstance(context).getString("toCacheInfoCK","");
        String t = SharedPreferencesSingleton.getInstance(context).getString("toCacheInfoT","");
        // serverCode is the lower-cased GC followed by sc, without the numeric check used
        // elsewhere. With GC "ABC", "5" becomes "abc5" and "s5" becomes "abcs5". language comes
        // from YREHost.LANG, not from LanguageUtils.
        FormBody body = new FormBody.Builder()
                .add("passport", ps)
                .add("gameCode", YREHost.GC)
                .add("siteCode", YREHost.GC + "ANDROID")
                .add("packageName",context.getPackageName())
                .add("roleId", ri)
                .add("roleName", rn)
                .add("roleLevel", rl)
                .add("language", YREHost.LANG)
                .add("serverCode", YREHost.GC.toLowerCase() + sc)
                .add("serverName", sn)
                .add("onid", YREAdBean.getGoogleAdId())
                .add("os", "android")
                .add("ck", ck)
                .add("t",t)
                .build();

        Request request = new Request.Builder()
                .url(YREHost.YF_ROLE_START_GAME)
                .post(body)
                .build();
        printRequestBodyParameters(YREHost.YF_ROLE_START_GAME,body);

        execute(request,"rolestartgame",listener);
    }

    /**
     * 生成订单
     * @param context
     * @param packageName       宿主App包名
     * @param onid
     * @param ps                用户唯一id
     * @param icd               商品code
     * @param sc                服务器code
     * @param desc              订单描述
     * @param ri                角色id
     * @param rl                角色等级
     * @param ck                用户ck
     * @param tag
     * @param listener
     */
    public void pay(Context context, String packageName, String onid, String ps,
                    String icd, String sc, String desc, String ri, String rl,
                    String ck,String tag, RequestResultListener listener) {
        // The login type is looked up in preferences using the ps value itself as the key. When ps
        // is null or empty, no lookup is made and "" is sent.
        String pt = "";
        if (!TextUtils.isEmpty(ps)) {
            pt = SharedPreferencesSingleton.getInstance(context).getString(ps,"");
        }
        // sc passes through serverCodeCheck. pck prefers YREHost.INTERNAL_PACKAGE and falls back
        // to the host package only when that is null or empty, while ealPck always carries the
        // host package.
        FormBody body = new FormBody.Builder()
                .add("psd", ps)
                .add("icd", icd)
                .add("scd", YREHost.GC + "ANDROID")
                .add("gc", YREHost.GC)
                .add("sc", serverCodeCheck(sc))
                .add("pck", TextUtils.isEmpty(YREHost.INTERNAL_PACKAGE) ? packageName : YREHost.INTERNAL_PACKAGE)
                .add("ealPck", packageName)
                .add("roleid", ri)
                .add("os", "android")
                .add("pt", "")
                .add("lang", LanguageUtils.getLanguageCode(context))
                .add("did", YREAdBean.getGoogleAdId())                                      // 谷歌广告标识符
                .add("cdn", YREHost.CDN.replace("https://", "").replace("/", ""))
                .add("onid", YREAdBean.getGoogleAdId())
                .add("desc", desc)
                .add("version", "v1.5")
                .add("loginType", pt)
                .add("token", ck)
                .add("level", rl)
                .add("googleAdid", TextUtils.isEmpty(YREAdBean.getGoogleAdId()) ? "" : YREAdBean.getGoogleAdId())   // 谷歌广告标识符
                .add("adid", TextUtils.isEmpty(YREAdBean.getAdid()) ? "" : YREAdBean.getAdid())
                .add("tag", "" + tag)
                .add("itemTag", packageName)
                .add("third", "1")
                .add("packageType", "googleplay")
                .add("payswitch", "1")
                .build();

        // Order creation goes through a helper given the primary and backup pay URLs, not through
        // execute. A null response text is turned into onFailure with a RuntimeException.
        CreateOrderApiRequestUtil.executeRequest(context, YREHost.YF_PAY, YREHost.YF_BACK_UP_PAY, client, body, new CreateOrderApiRequestUtil.CreateOrderCallback() {
            @Override
            public void onCreateOrderResult(String response) {
                // Any exception thrown inside the listener is caught and only printed, so it never
                // reaches the helper that invoked this callback.
                try {
                    if (response != null) {
                        listener.onSuccess(response);
                    } else {
                        listener.onFailure(new RuntimeException("CreateOrder responseBody is null"));
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 检测充值仓位
     * @param packageName       宿主App包名
     * @param onid
     * @param ps                用户唯一标识
     * @param icd               商品code
     * @param sc                服务器code
     * @param desc              订单描述
     * @param ri                角色id
     * @param rl                角色等级
     * @param ck                用户ck
     * @param tag
     * @param listener
     */
    public void checkPayStorage(String packageName,String onid, String ps, String icd,
                                String sc, String desc, String ri, String rl,
                                String ck,String tag, RequestResultListener listener) {

        // Builds the same form as pay, except that onid comes from the argument, lang from
        // YREHost.LANG, and there is no loginType field.
        FormBody body = new FormBody.Builder()
                .add("psd", ps)
                .add("icd", icd)
                .add("scd", YREHost.GC + "ANDROID")
                .add("gc", YREHost.GC)
                .add("sc", serverCodeCheck(sc))
                .add("pck", TextUtils.isEmpty(YREHost.INTERNAL_PACKAGE) ? packageName : YREHost.INTERNAL_PACKAGE)
                .add("ealPck", packageName)
                .add("roleid", ri)
                .add("os", "android")
                .add("pt", "")
                .add("lang", YREHost.LANG)
                .add("did", YREAdBean.getGoogleAdId())
                .add("cdn", YREHost.CDN.replace("https://", "").replace("/", ""))
                .add("onid", onid)
                .add("desc", desc)
                .add("version", "v1.5")
                .add("token", ck)
                .add("level", rl)
                .add("googleAdid", TextUtils.isEmpty(YREAdBean.getGoogleAdId()) ? "" : YREAdBean.getGoogleAdId())
                .add("adid", TextUtils.isEmpty(YREAdBean.getAdid()) ? "" : YREAdBean.getAdid())
                .add("tag", "" + tag)
                .add("itemTag", packageName)
                .add("third", "1")
                .add("packageType", "googleplay")
                .add("payswitch", "1")
                .build();

        // Posted to the primary pay URL only, through execute, with no backup URL.
        Request request = new Request.Builder()
                .url(YREHost.YF_PAY)
                .post(body)
                .build();

        printRequestBodyParameters(YREHost.YF_PAY, body);

        execute(request,"pay",listener);
    }

    /**
     * google Pay支付
     * @param context   需为YREPayActivity
     * @param orderId   订单号
     * @param productId 商品id
     * @param listener
     */
    public void googlePay(Context context, String orderId, String productId, GooglePayListener listener){
        // The context is cast to YREPayActivity, so passing any other Context throws
        // ClassCastException before billing starts. The three billing outcomes are forwarded one
        // to one to the caller's listener.
        YREGooglePay.getInstance((YREPayActivity) context).startBilling(productId, orderId, new YREGooglePay.GPPurchasesListener() {
            @Override
            public void onSuccess(Purchase purchases) {
                listener.onSuccess(purchases);
            }

            @Override
            public void onFailed(String msg) {
                listener.onFailure(msg);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        });
    }

    /**
     *
     * @param ps        唯一标识
     * @param sc        服务器CODE
     * @param sn        服务器名称
     * @param ri        角色id
     * @param rn        角色名称
     * @param rl        角色等级
     * @param listener
     */
    public void sendRoleMessage(String ps, String sc, String sn, String ri, String rn, String rl, RequestResultListener listener) {
        // sc is sent as given under serverCode, with no prefixing by serverCodeCheck.
        FormBody body = new FormBody.Builder()
                .add("passport", ps)
                .add("serverCode", sc)
                .add("scd", YREHost.GC + "ANDROID")
                .add("gameCode", YREHost.GC)
                .add("serverName", sn)
                .add("roleId", ri)
                .add("roleName", rn)
                .add("os", "android")
                .add("roleLevel", rl)
                .build();
        Request request = new Request.Builder()
                .url(YREHost.YF_REPOST_ROLE)
                .post(body)
                .build();

        printRequestBodyParameters(YREHost.YF_REPOST_ROLE,body);

        // The tag passed here only appears in the RuntimeException message when the response has
        // no body.
        execute(request,"webCallGooglePay",listener);
    }

    /**
     * 删除账户
     * @param context
     */
    public void delUserCache(Context context) {
        // Must be called on the UI thread with a context that can host a dialog. The deletion
        // request is sent only after the user taps Sure; Cancel just closes the dialog.
        new AlertDialog.Builder(context)
                .setMessage("Are you sure you want to delete your account? " +
                        "This operation cannot be undone and all related data " +
                        "(including game progress, settings, etc.) will be permanently deleted.")
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Sure", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delUserCacheMessager(context);
                        dialog.dismiss();
                    }
                })
                .show();
    }
    /**
     * Sends the deletion request using only passport, siteCode, time and uick stored earlier in
     * preferences. Any value never stored goes out as an empty string.
     */
    public void delUserCacheMessager(Context context) {
        FormBody body = new FormBody.Builder()
                .add("passport", SharedPreferencesSingleton.getInstance(context).getString("passport",""))
                .add("siteCode", SharedPreferencesSingleton.getInstance(context).getString("siteCode",""))
                .add("t", SharedPreferencesSingleton.getInstance(context).getString("time",""))
                .add("ck", SharedPreferencesSingleton.getInstance(context).getString("uick",""))
                .add("language", LanguageUtils.getLanguageCode(context))
                .build();
        Request request = new Request.Builder()
                .url(YREHost.YF_REPOST_DELUSERCACHE)
                .post(body)
                .build();
        printRequestBodyParameters(YREHost.YF_REPOST_DELUSERCACHE,body);
        // Handled inline instead of through execute because a successful deletion ends the process
        // rather than notifying a listener.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.logInfo("=================删除账户失败============");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseBody.string());
                        // A JSON reply whose code is the string "1000" ends the whole process with
                        // System.exit(0), called from the OkHttp worker thread. Any other code is
                        // only logged. A body that is not JSON, or has no code key, raises
                        // JSONException, which is printed.
                        if (jsonObject.getString("code").equals("1000")) {
                            System.exit(0);
                        } else {
                            LogUtils.logInfo("=================删除账户失败============");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    LogUtils.logInfo("=================删除账户失败============");
                }
            }
        });
    }

    /**
     * 回调充值
     * @param context
     * @param packageName   宿主App包名
     * @param onid
     * @param ps            用户唯一标识
     * @param icd           商品code
     * @param sc            服务器code
     * @param desc          订单描述
     * @param ri            角色id
     * @param rl            角色等级
     * @param ck            用户ck
     * @param listener
     */
    public void webCallGooglePay(Context context,String packageName,String onid,String ps, String icd, String sc,
                                 String desc, String ri, String rl, String ck, RequestResultListener listener) {
        // Same shape as the pay form, but versioned "v1.4", with tag always empty and no
        // loginType, third, packageType or payswitch fields. did falls back to "" when no Google
        // ad id is known.
        FormBody body = new FormBody.Builder()
                .add("psd", ps)
                .add("icd", icd)
                .add("scd", YREHost.GC + "ANDROID")
                .add("gc", YREHost.GC)
                .add("sc", serverCodeCheck(sc))
                .add("pck", TextUtils.isEmpty(YREHost.INTERNAL_PACKAGE) ? packageName : YREHost.INTERNAL_PACKAGE)
                .add("ealPck", packageName)
                .add("roleid", ri)
                .add("os", "android")
                .add("did", TextUtils.isEmpty(YREAdBean.getGoogleAdId()) ? "" : YREAdBean.getGoogleAdId())
                .add("pt", "")
                .add("lang", LanguageUtils.getLanguageCode(context))
                .add("cdn", YREHost.CDN.replace("https://", "").replace("/", ""))
                .add("onid", onid)
                .add("desc", desc)
                .add("version", "v1.4")
                .add("token", ck)
                .add("level", rl)
                .add("googleAdid", TextUtils.isEmpty(YREAdBean.getGoogleAdId()) ? "" : YREAdBean.getGoogleAdId())
                .add("adid", TextUtils.isEmpty(YREAdBean.getAdid()) ? "" : YREAdBean.getAdid())
                .add("tag", "")
                .add("itemTag",packageName)
                .build();

        // Posted to the order-creation URL through execute, so the listener receives the raw reply
        // text.
        Request request = new Request.Builder()
                .url(YREHost.YF_PAY_CREATE_ORDER)
                .post(body)
                .build();

        printRequestBodyParameters(YREHost.YF_PAY_CREATE_ORDER,body);

        execute(request,"webCallGooglePay",listener);
    }


    /*** 付款回调 ***/
    public void callbackGooglePay(Context context, String packageName, String sign, String psdata, String sc, String uid, String rid, RequestResultListener listener) {
        // sc is sent twice, as serverCode and as sc, both unchanged. sign and psdata are passed
        // through as given.
        FormBody body = new FormBody.Builder()
                .add("psdata", psdata)
                .add("sign", sign)
                .add("gc", YREHost.GC)
                .add("pck", TextUtils.isEmpty(YREHost.INTERNAL_PACKAGE) ? packageName : YREHost.INTERNAL_PACKAGE)
                .add("ealPck", packageName)
                .add("os", "android")
                .add("googleAdid", TextUtils.isEmpty(YREAdBean.getGoogleAdId()) ? "" : YREAdBean.getGoogleAdId())
                .add("adid", TextUtils.isEmpty(YREAdBean.getAdid()) ? "" : YREAdBean.getAdid())
                .add("lang", LanguageUtils.getLanguageCode(context))
                .add("serverCode", sc)
                .add("rid", rid)
                .add("sc", sc)
                .add("uid", uid)
                .build();
        // Differs from callbackRepGooglePay only in the target URL and in the tag used for the
        // no-body error.
        Request request = new Request.Builder()
                .url(YREHost.YF_CALLBACK)
                .post(body)
                .build();

        printRequestBodyParameters(YREHost.YF_CALLBACK,body);

        execute(request,"callbackGooglePay",listener);
    }

    /*** 仓库充值 ***/
    public void callbackRepGooglePay(Context context,String packageName,String sign, String psdata, String sc, String uid, String rid, RequestResultListener listener) {
        // Builds exactly the same fields as callbackGooglePay.
        FormBody body = new FormBody.Builder()
                .add("psdata", psdata)
                .add("sign", sign)
                .add("gc", YREHost.GC)
                .add("pck", TextUtils.isEmpty(YREHost.INTERNAL_PACKAGE) ? packageName : YREHost.INTERNAL_PACKAGE)
                .add("ealPck", packageName)
                .add("os", "android")
                .add("googleAdid", TextUtils.isEmpty(YREAdBean.getGoogleAdId()) ? "" : YREAdBean.getGoogleAdId())
                .add("adid", TextUtils.isEmpty(YREAdBean.getAdid()) ? "" : YREAdBean.getAdid())
                .add("lang",LanguageUtils.getLanguageCode(context))
                .add("serverCode", sc)
                .add("rid", rid)
                .add("sc", sc)
                .add("uid", uid)
                .build();

        Request request = new Request.Builder()
                .url(YREHost.YF_REP_CALLBACK)
                .post(body)
                .build();

        printRequestBodyParameters(YREHost.YF_REP_CALLBACK,body);

        execute(request,"callbackRepGooglePay",listener);
    }

    /*** 判断是否首次付款 ***/
    public void checkPayISFrist(String passport, RequestResultListener listener) {
        // Only the passport and the GC value are sent. Deciding whether this is a first payment is
        // left to the listener, which receives the raw reply.
        FormBody body = new FormBody.Builder()
                .add("passport", passport)
                .add("gameCode", YREHost.GC)
                .build();

        Request request = new Request.Builder()
                .url(YREHost.YF_CHECK_IS_PAY_FRIST)
                .post(body)
                .build();

        printRequestBodyParameters(YREHost.YF_CHECK_IS_PAY_FRIST,body);

        execute(request,"checkPayISFrist",listener);
    }

    /*** 请求AI客服 ***/
    public void aiHelp(Context context, String lc,String sc, String ri, String rl) {
        // With no configured server URL, the call logs and returns, and the caller gets no other
        // signal.
        if (TextUtils.isEmpty(AppInfoConfig.yf_server_url)) {
            LogUtils.logInfo("============YF_SERVER_URL is null============");
            return;
        }
        // pn prefers YREHost.INTERNAL_PACKAGE when set, while ealPck is always the running app's
        // package. sc goes through serverCodeCheck.
        Map<String, String> map = new HashMap<>();
        String passport = SharedPreferencesSingleton.getInstance(context).getString("passport","");
        map.put("gc", YREHost.GC);
        map.put("lang", LanguageUtils.getLanguageCode(context));
        map.put("os", "android");
        map.put("ps", passport);
        map.put("pn", TextUtils.isEmpty(YREHost.INTERNAL_PACKAGE) ? context.getPackageName() : YREHost.INTERNAL_PACKAGE);
        map.put("ealPck", context.getPackageName());
        map.put("sc", serverCodeCheck(sc));
        map.put("ri", ri);
        map.put("rl", rl);

        // Final so the dialog's click listener can read it; urlJoint decides how the parameters
        // are appended.
        final String url = urlJoint(AppInfoConfig.yf_server_url,map).trim();    // 拼接链接
        // Only when GC equals "ENJXMCG" exactly does the user first confirm a data-collection
        // notice, and the page opens only after Sure. Every other code opens the page directly.
        if (YREHost.GC.equals("ENJXMCG")) {
            new AlertDialog.Builder(context)
                    .setMessage("This feature may collect your image data. The data will be stored " +
                            "on our servers and used to optimize the user experience. The data will " +
                            "not be shared with third parties without your consent.")
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("Sure", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                            customTabsIntent.launchUrl(context, Uri.parse(url));
                            dialog.dismiss();
                        }
                    })
                    .show();

        } else {
            // Opens the page in a Custom Tab with default styling.
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
            customTabsIntent.launchUrl(context, Uri.parse(url));
        }
    }

    /*** 跳转社区链接 ***/
    public void openCommunity(Context context) {
        // When no community URL is configured, nothing opens and only a log line is written.
        if (TextUtils.isEmpty(AppInfoConfig.yf_community_url)) {
            LogUtils.logInfo("============YF_COMPLAINT_URL is null============");
            return;
        }
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
        customTabsIntent.launchUrl(context, Uri.parse(AppInfoConfig.yf_community_url));
    }

    /*** 跳转客诉链接 ***/
    public void openComplaint(Activity activity) {
        if (TextUtils.isEmpty(AppInfoConfig.yf_complaint_url)) {
            LogUtils.logInfo("============YF_COMPLAINT_URL is null============");
            return;
        }

        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
        String passport = SharedPreferencesSingleton.getInstance(activity).getString("passport","");

        // The calling activity is locked to portrait before the complaint page opens, and nothing
        // here restores its earlier orientation.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The query always starts with "?", unlike in urlJoint, and values are appended without
        // encoding. ip is read from IPAddressUtils at call time.
        StringBuilder url = new StringBuilder();
        url.append(AppInfoConfig.yf_complaint_url)
                .append("?passport=" + passport)
                .append("&lang=").append(LanguageUtils.getLanguageCode(activity))
                .append("&os=android")
                .append("&gamecode=").append(YREHost.GC)
                .append("&ip=").append(IPAddressUtils.getIPAddress(activity))
                .append("&packageName=").append(activity.getPackageName());

        customTabsIntent.launchUrl(activity, Uri.parse(url.toString()));
    }



    /**
     * Shared path for most requests: the call is queued and this method returns at once. Both
     * callbacks run on an OkHttp worker thread, so a listener that touches views must switch to
     * the main thread itself.
     */
    private void execute(Request request,String funtionName,RequestResultListener listener) {
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any response with a body goes to onSuccess whatever its HTTP status, so the
                // listener must judge the reply itself. string() reads the whole body and closes
                // it, so the body can be read only once.
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    listener.onSuccess(responseBody.string());
                } else {
                    // funtionName only labels this error, so the caller can tell which request got
                    // an empty response.
                    listener.onFailure(new RuntimeException(funtionName + " responseBody is null"));
                }
            }

        });
    }

    /**
     * 纯数字的服务器code加上游戏code前缀，其他原样返回
     */
    private String serverCodeCheck(String sc){
        // Only text that Integer.parseInt accepts gets the prefix. With GC "ABC", "12" becomes
        // "abc12" and "007" becomes "abc7" because leading zeros are lost. "s12", a number out of
        // int range, or null fail to parse; the exception is swallowed and the value comes back
        // unchanged.
        try{
            int parsedValue = Integer.parseInt(sc);
            sc = YREHost.GC.toLowerCase() + parsedValue;
        }catch (Exception e){
        }
        return sc;
    }

    /**
     * 拼接URL
     *
     * @param url    网址
     * @param params 拼接的参数
     * @return
     */
    private String urlJoint(String url, Map<String, String> params) {
        // A "?" is added only when the URL has none. Pairs are then joined with "&" after it, in
        // the HashMap's iteration order, not the order of the put calls. For example, gc=ABC and
        // os=android may yield "...?os=android&gc=ABC".
        if (!url.contains("?")) {
            url += "?";
        }
        StringBuilder str = new StringBuilder(url);
        // With no parameters, the result is the URL with its added "?", so it may end in a bare
        // "?".
        if (params == null || params.isEmpty()) {
            return str.toString();
        }
        int i = 0;
        for (String key : params.keySet()) {
            if (i != 0) {
                str.append("&");
            }
            str.append(key).append("=").append(params.get(key));
            i++;
        }
        return str.toString();
    }

    /**
     * 日志用
     * @param uri
     * @param requestBody
     */
    private void printRequestBodyParameters(String uri, RequestBody requestBody) {
        try {
            // Writes the form into an in-memory buffer to read it as text; for a FormBody this is
            // the url-encoded name=value pairs joined by "&". Writing a FormBody does not use it
            // up, so the same body can still be posted afterwards.
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            String postBodyString = buffer.readUtf8();

            requestUrl = uri+"?"+postBodyString;
            LogUtils.logInfo("sampleplay url: "  + uri+"?"+postBodyString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 网络请求结果
     */
    public interface RequestResultListener {
        /**
         * result is the raw response text; the listener parses it itself.
         */
        void onSuccess(String result);

        /**
         * Receives the network IOException, or a RuntimeException when the reply had no body or,
         * for pay, no response text.
         */
        void onFailure(Exception e);
    }
    /**
     * Carries the billing outcomes of YREGooglePay to callers of googlePay: a completed purchase,
     * a failure message, or a cancellation.
     */
    public interface GooglePayListener {
        void onSuccess(Purchase purchases);

        void onFailure(String msg);

        void onCancel();
    }

}
