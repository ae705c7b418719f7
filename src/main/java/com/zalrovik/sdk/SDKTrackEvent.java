/*
 * Reports game lifecycle, login, role, order and crash events to the SDK's tracking server. Each
 * public method builds a form body with RequestManager's parameter builder (attribution uses
 * RequestReferrerUtils instead), sets an "event" name in all methods but attribution, and hands
 * the body to execute with a listener that mostly just logs the outcome. The create-role,
 * role-level and start-game methods store the current passport, server and role in
 * SharedPreferencesSingleton, and trackGameRoleEvent reads those values back, so it sends empty
 * strings until one of them has run. Server codes pass through serverCodeCheck, which prefixes
 * purely numeric codes.
 */
package com.zalrovik.sdk;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.zalrovik.sdk.bean.RepayBean;
import com.zalrovik.sdk.callback.RequestResultListener;
import com.zalrovik.sdk.crash.CrashHandler;
import com.zalrovik.sdk.utils.CoreManager;
import com.zalrovik.sdk.utils.LogUtils;
import com.zalrovik.sdk.utils.RequestManager;
import com.zalrovik.sdk.utils.RequestReferrerUtils;

import okhttp3.RequestBody;

import org.json.JSONObject;

public class SDKTrackEvent {
    private static String channelType = "Google Play";
    private static String paymentType = "Google Play";
    private long lastExecutionTime = 0;

    private static final long THROTTLE_INTERVAL = 1500; // 1.5 seconds

    /**
     * 上报归因信息 (adExt, channel: facebook)
     * @param context
     * @param adExt
     */
    public static void attribution(Context context,String adExt){
        // Unlike the other reports, this body has no event field; it carries the ad extra data
        // with the channel fixed to "facebook".
        RequestBody requestBody = RequestReferrerUtils.getInstance(context).newRequestParamsBuilder()
                .addParam("adExt", adExt)
                .addParam("channel", "facebook")
                .build();
        // This request goes through RequestReferrerUtils, a separate helper from the
        // RequestManager used by every other method here, with "activate" as the second argument.
        RequestReferrerUtils.getInstance(context).execute(requestBody, "activate", new RequestResultListener() {
            @Override
            public void onSuccess(String result) {
                LogUtils.logInfo("attribution success: " + result);
                // The GOOGLEREFERRER flag is set to true on success and to false on failure, so it
                // holds the outcome of the most recent completed attempt.
                SharedPreferencesSingleton.getInstance(context).saveBoolean("GOOGLEREFERRER", true);
            }

            @Override
            public void onFailure(String error) {
                LogUtils.logInfo("attribution fail: " + error);
                SharedPreferencesSingleton.getInstance(context).saveBoolean("GOOGLEREFERRER", false);
            }
        });

    }

    /**
     *     event:activate
     * @param context
     */
    public static void activate(Context context) {
        // Only the event name "activate" is sent; the outcome is logged and otherwise ignored.
        RequestBody requestBody = RequestManager.getInstance(context).newRequestParamsBuilder()
                .addParam("event", "activate")
                .build();
        RequestManager.getInstance(context).execute(requestBody, "activate", new RequestResultListener() {
            @Override
            public void onSuccess(String result) {
                LogUtils.logInfo("activate success: " + result);
            }

            @Override
            public void onFailure(String error) {
                LogUtils.logInfo("activate fail: " + error);
            }
        });
    }


    /**
     *     event:ADJUST_user_retention
     * @param context
     */
    public static void trackUserRetention(Context context) {
        RequestBody requestBody = RequestManager.getInstance(context).newRequestParamsBuilder()
                .addParam("event", "ADJUST_user_retention")
                .build();
        RequestManager.getInstance(context).execute(requestBody, "ADJUST_user_retention", new RequestResultListener() {
            @Override
            public void onSuccess(String result) {
                LogUtils.logInfo("activate success: " + result);
            }

            @Override
            public void onFailure(String error) {
                LogUtils.logInfo("activate fail: " + error);
            }
        });
    }


    /**
     * event:repay
     * info: userID, roleID, packageName, serverCode, signature, originalJson 组成的 JSON 字符串
     * @param context
     */
    public static void trackRepay(Context context,String packageName,String serverCode,String userID,String roleID,Purchase  googleRepayBean){
        // The purchase's signature and original JSON are copied into a RepayBean together with the
        // caller's IDs and package name; googleRepayBean must be non-null, since its getters are
        // called directly.
        RepayBean repayBean = new RepayBean();
        repayBean.setUserID(userID);
        repayBean.setRoleID(roleID);
        repayBean.setPackageName(packageName);
        // The server code is normalised here, so a numeric code already carries its prefix inside
        // the info JSON.
        repayBean.setServerCode(serverCodeCheck(serverCode));
        repayBean.setSignature(googleRepayBean.getSignature());
        repayBean.setOriginalJson(googleRepayBean.getOriginalJson());

        // convertToJson returns null if serialisation fails, and in that case the info parameter
        // is given null.
        String jsonBuilder =convertToJson(repayBean);

        // The request carries just two parameters, event "repay" and the serialised info string,
        // so the server receives the purchase data nested as text rather than as separate fields.
        RequestBody requestBody = RequestManager.getInstance(context).newRequestParamsBuilder()
                .addParam("event", "repay")
                .addParam("info", jsonBuilder)
                .build();
        RequestManager.getInstance(context).execute(requestBody, "ADJUST_user_retention", new RequestResultListener() {
            @Override
            public void onSuccess(String result) {
                LogUtils.logInfo("activate success: " + result);
            }

            @Override
            public void onFailure(String error) {
                LogUtils.logInfo("activate fail: " + error);
            }
        });
    }

    /**
     * 将 RepayBean 序列化为 JSON 字符串。
     *
     * @param bean 要序列化的 RepayBean 实例。
     * @return JSON 格式的字符串，如果发生错误则返回 null。
     */
    private static String convertToJson(RepayBean bean) {
        // Android's JSONObject removes a key whose value is null, so any unset bean field is
        // absent from the output; for example, a null roleID yields JSON with no roleID key.
        try {
            JSONObject json = new JSONObject();
            json.put("userID", bean.getUserID());
            json.put("roleID", bean.getRoleID());
            json.put("packageName", bean.getPackageName());
            json.put("serverCode", bean.getServerCode());
            json.put("signature", bean.getSignature());
            json.put("originalJson", bean.getOriginalJson());
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();  // 处理异常
            return null;
        }
    }

    /**
     * A free-form event: eventName is both the event parameter and the second argument to execute,
     * and it also prefixes the log lines.
     */
    public static void trackGameEvent(Context context, String eventName) {
        RequestBody requestBody = RequestManager.getInstance(context).newRequestParamsBuilder()
                .addParam("event", eventName)
                .build();
        RequestManager.getInstance(context).execute(requestBody, eventName, new RequestResultListener() {
            @Override
            public void onSuccess(String result) {
                LogUtils.logInfo(eventName + " success: " + result);
            }

            @Override
            public void onFailure(String error) {
                LogUtils.logInfo(eventName + " fail: " + error);
            }
        });
    }

    public static void trackGameRoleEvent(Context context, String eventName) {
        // Every field comes from the values last stored by trackRoleStartGame,
        // trackEventUpdateRole or trackEventCreateRole, defaulting to "" when nothing was stored;
        // an empty server code passes through serverCodeCheck unchanged, because parsing it fails.
        RequestBody requestBody = RequestManager.getInstance(context).newRequestParamsBuilder()
                .addParam("event", eventName)
                .addParam("passport", SharedPreferencesSingleton.getInstance(context).getString("passport",""))
                .addParam("serverCode",serverCodeCheck(SharedPreferencesSingleton.getInstance(context).getString("servercode","")))
                .addParam("serverName", SharedPreferencesSingleton.getInstance(context).getString("servername",""))
                .addParam("roleId", SharedPreferencesSingleton.getInstance(context).getString("roleid",""))
                .addParam("roleName", SharedPreferencesSingleton.getInstance(context).getString("rolename",""))
                .addParam("roleLevel", SharedPreferencesSingleton.getInstance(context).getString("rolelevel",""))
                .build();
        RequestManager.getInstance(context).execute(requestBody, eventName, new RequestResultListener() {
            @Override
            public void onSuccess(String result) {
                LogUtils.logInfo(eventName + " success: " + result);
            }

            @Override
            public void onFailure(String error) {
                LogUtils.logInfo(eventName + " fail: " + error);
            }
        });
    }



    /* 选服进入游戏
     * event:ADJUST_start_game
     * passport, serverCode, serverName, roleId, roleName, roleLevel
     *
     * */
    public static void trackRoleStartGame(Context context,String passport,String serverCode,String serverName,String roleId,String roleName,String roleLevel){
        // The raw values are saved before the request so trackGameRoleEvent can resend them
        // later. The GC prefix is applied only when sending, never to the stored serverCode.
        SharedPreferencesSingleton.getInstance(context).saveString("passport",passport);
        SharedPreferencesSingleton.getInstance(context).saveString("roleid",roleId);
        SharedPreferencesSingleton.getInstance(context).saveString("rolename",roleName);
        SharedPreferencesSingleton.getInstance(context).saveString("rolelevel",roleLevel);
        SharedPreferencesSingleton.getInstance(context).saveString("servercode",serverCode);
        SharedPreferencesSingleton.getInstance(context).saveString("servername",serverName);

        // The request carries the same values that were just saved, with only serverCode rewritten
        // by serverCodeCheck.
        RequestBody requestBody = RequestManager.getInstance(context).newRequestParamsBuilder()
                .addParam("event", "ADJUST_start_game")
                .addParam("passport", passport)
                .addParam("serverCode", serverCodeCheck(serverCode))
                .addParam("serverName", serverName)
                .addParam("roleId",roleId)
                .addParam("roleName", roleName)
                .addParam("roleLevel", roleLevel)
                .build();

        // The CoreManager call below is made whatever the outcome of this request, since nothing
        // here depends on it.
        RequestManager.getInstance(context).execute(requestBody, "ADJUST_start_game", new RequestResultListener() {
            @Override
            public void onSuccess(String result) {
                LogUtils.logInfo("ADJUST_start_game success: " + result);
            }
            @Override
            public void onFailure(String error) {
                LogUtils.logInfo("ADJUST_start_game fail: " + error);
            }
        });

        // CoreManager receives the raw serverCode rather than the prefixed one, with roleId,
        // roleName and roleLevel placed before the server fields; its outcome is only logged.
        CoreManager.getInstance().roleStartGame(context, passport,roleId,roleName,roleLevel,serverCode,serverName,
                new CoreManager.RequestResultListener() {
            @Override
            public void onSuccess(String result) {
                LogUtils.logInfo("CoreManager roleStartGame success: " + result);
            }
            @Override
            public void onFailure(Exception e) {
                LogUtils.logInfo("CoreManager roleStartGame fail: " + e.getMessage());
            }
        });
    }

    /* 玩家升级
     * event:ADJUST_role_Level
     * passport, serverCode, serverName, roleId, roleName, roleLevel
     *
     * */
    public static void trackEventUpdateRole(Context context,String passport,String serverCode,String serverName,String roleId,String roleName,String roleLevel) {
        // These are the same stored keys as in trackRoleStartGame, so whichever of the three role
        // methods ran last decides what trackGameRoleEvent sends.
        SharedPreferencesSingleton.getInstance(context).saveString("passport",passport);
        SharedPreferencesSingleton.getInstance(context).saveString("roleid",roleId);
        SharedPreferencesSingleton.getInstance(context).saveString("rolename",roleName);
        SharedPreferencesSingleton.getInstance(context).saveString("rolelevel",roleLevel);
        SharedPreferencesSingleton.getInstance(context).saveString("servercode",serverCode);
        SharedPreferencesSingleton.getInstance(context).saveString("servername",serverName);

        // Unlike trackRoleStartGame, no CoreManager call follows; only the tracking request is
        // made.
        RequestBody requestBody = RequestManager.getInstance(context).newRequestParamsBuilder()
                .addParam("event", "ADJUST_role_Level")
                .addParam("passport", passport)
                .addParam("serverCode", serverCodeCheck(serverCode))
                .addParam("serverName", serverName)
                .addParam("roleId",roleId)
                .addParam("roleName", roleName)
                .addParam("roleLevel", roleLevel)
                .build();

        RequestManager.getInstance(context).execute(requestBody, "ADJUST_role_Level", new RequestResultListener() {
            @Override
            public void onSuccess(String result) {
                LogUtils.logInfo("trackEventUpdateRole success: " + result);
            }
            @Override
            public void onFailure(String error) {
                LogUtils.logInfo("trackEventUpdateRole fail: " + error);
            }
        });
    }

    // 创建角色
    /**
     * event:ADJUST_create_role
     *
     * @param context
     * @param passport
     * @param serverCode
     * @param serverName
     * @param roleId
     * @param roleName
     * @param roleLevel
     */
    public static void trackEventCreateRole(Context context,String passport,String serverCode,String serverName,String roleId,String roleName,String roleLevel) {

        // This overwrites the same six stored keys, so a newly created role becomes the one that
        // trackGameRoleEvent reports.
        SharedPreferencesSingleton.getInstance(context).saveString("passport",passport);
        SharedPreferencesSingleton.getInstance(context).saveString("roleid",roleId);
        SharedPreferencesSingleton.getInstance(context).saveString("rolename",roleName);
        SharedPreferencesSingleton.getInstance(context).saveString("rolelevel",roleLevel);
        SharedPreferencesSingleton.getInstance(context).saveString("servercode",serverCode);
        SharedPreferencesSingleton.getInstance(context).saveString("servername",serverName);
        RequestBody requestBody = RequestManager.getInstance(context).newRequestParamsBuilder()
                .addParam("event", "ADJUST_create_role")
                .addParam("passport", passport)
                .addParam("serverCode", serverCodeCheck(serverCode))
                .addParam("serverName", serverName)
                .addParam("roleId",roleId)
                .addParam("roleName", roleName)
                .addParam("roleLevel", roleLevel)
                .build();

        RequestManager.getInstance(context).execute(requestBody, "ADJUST_create_role", new RequestResultListener() {
            @Override
            public void onSuccess(String result) {
                LogUtils.logInfo("trackEventCreateRole success: " + result);
            }
            @Override
            public void onFailure(String error) {
                LogUtils.logInfo("trackEventCreateRole fail: " + error);
            }
        });
    }

    /**
     * event:ADJUST_CALL_LOGIN_KEY
     * @param context
     */
    public static void trackCallFirstLogin(Context context) {
        // Only the event name is sent; the result goes to standard output or standard error rather
        // than to LogUtils.
        RequestBody requestBody = RequestManager.getInstance(context).newRequestParamsBuilder()
                .addParam("event", "ADJUST_CALL_LOGIN_KEY")
                .build();
        RequestManager.getInstance(context).execute(requestBody, "ADJUST_CALL_LOGIN_KEY", new RequestResultListener() {
            @Override
            public void onSuccess(String result) {
                System.out.println("CallFirstLogin success: " + result);
            }
            @Override
            public void onFailure(String error) {
                System.err.println("CallFirstLogin fail: " + error);
            }
        });
    }

    /**
     * event:ADJUST_LOGIN_KEY
     * passport, loginSource
     * @param context
     * @param passport
     * @param loginSource
     */
    public static void trackEventLogin(Context context,String passport,String loginSource) {
        // passport and loginSource are sent as given and are not stored, so they do not affect
        // what trackGameRoleEvent sends.
        RequestBody requestBody = RequestManager.getInstance(context).newRequestParamsBuilder()
                .addParam("event", "ADJUST_LOGIN_KEY")
                .addParam("passport", passport)
                .addParam("loginSource", loginSource)
                .build();
        RequestManager.getInstance(context).execute(requestBody, "activate", new RequestResultListener() {
            @Override
            public void onSuccess(String result) {
                System.out.println("trackEventLogin success: " + result);
            }
            @Override
            public void onFailure(String error) {
                System.err.println("trackEventLogin fail: " + error);
            }
        });
    }

    /**
     * event:ADJUST_register
     * passport, loginSource
     * @param context
     * @param passport
     * @param loginSource
     */
    public static void trackEventRegister(Context context,String passport,String loginSource) {
        // The body has the same shape as in trackEventLogin and differs only in the event name.
        RequestBody requestBody = RequestManager.getInstance(context).newRequestParamsBuilder()
                .addParam("event", "ADJUST_register")
                .addParam("passport", passport)
                .addParam("loginSource", loginSource)
                .build();
        RequestManager.getInstance(context).execute(requestBody, "ADJUST_register", new RequestResultListener() {
            @Override
            public void onSuccess(String result) {
                System.out.println("ADJUST_register success: " + result);
            }
            @Override
            public void onFailure(String error) {
                System.err.println("ADJUST_register fail: " + error);
            }
        });
    }


    /**
     * event:ADJUST_AddToCart
     * passport, serverCode, roleId, roleLevel, desc, cdn, orderId, productId,
     * lpoint, payVersion: v1.4, channelType, paymentType, money
     * @param context
     * @param passport
     * @param serverCode
     * @param roleId
     * @param roleLevel
     * @param desc
     * @param orderId
     * @param productId
     * @param money
     * @param lpoint
     * @param channelType
     * @param paymentType
     */
    public static void trackEventCreateOrder(Context context,String passport,String serverCode,String roleId,String roleLevel,String desc,String orderId,String productId,String money,String lpoint,String channelType,String paymentType) {
        RequestBody requestBody = RequestManager.getInstance(context).newRequestParamsBuilder()
                .addParam("event", "ADJUST_AddToCart")
                .addParam("passport", passport)
                .addParam("serverCode", serverCodeCheck(serverCode))
                .addParam("roleId", roleId)
                .addParam("roleLevel", roleLevel)
                .addParam("desc", desc)
                .addParam("cdn", YREHost.CDN.replace("https://","").replace("/",""))
                .addParam("orderId", orderId)
                .addParam("productId", productId)
                .addParam("lpoint", lpoint)
                .addParam("payVersion", "v1.4")
                .addParam("channelType", channelType)
                .addParam("paymentType", paymentType)
                .addParam("money", money)
                .build();

        RequestManager.getInstance(context).execute(requestBody, "ADJUST_PAY_KEY", new RequestResultListener() {
            @Override
            public void onSuccess(String result) {
                LogUtils.logInfo("trackEventCreateOrder success: " + result);
            }
            @Override
            public void onFailure(String error) {
                LogUtils.logInfo("trackEventCreateOrder fail: " + error);
            }
        });
    }

    /**
     * event:ADJUST_PAY_KEY
     * passport, serverCode, roleId, roleLevel, desc, cdn, orderId, lpoint, productId,
     * payVersion: v1.4, channelType: google play, paymentType: google play, money
     * @param context
     * @param passport
     * @param serverCode
     * @param roleId
     * @param roleLevel
     * @param desc
     * @param orderId
     * @param productId
     * @param money
     * @param lpoint
     */
    public static void trackEventPaymentCompleted(Context context,String passport,String serverCode,String roleId,String roleLevel,String desc,String orderId,String productId,String money,String lpoint) {
        // The fields match trackEventCreateOrder, but channelType and paymentType are fixed to
        // "google play" instead of being supplied by the caller.
        RequestBody requestBody = RequestManager.getInstance(context).newRequestParamsBuilder()
                .addParam("event", "ADJUST_PAY_KEY")
                .addParam("passport", passport)
                .addParam("serverCode", serverCodeCheck(serverCode))
                .addParam("roleId", roleId)
                .addParam("roleLevel", roleLevel)
                .addParam("desc", desc)
                .addParam("cdn", YREHost.CDN.replace("https://","").replace("/",""))
                .addParam("orderId", orderId)
                .addParam("lpoint", lpoint)
                .addParam("productId", productId)
                .addParam("payVersion", "v1.4")
                .addParam("channelType", "google play")
                .addParam("paymentType", "google play")
                .addParam("money", money)
                .build();

        // Success and failure are only logged, so a payment report that fails is not retried here.
        RequestManager.getInstance(context).execute(requestBody, "ADJUST_PARTY_KEY", new RequestResultListener() {
            @Override
            public void onSuccess(String result) {
                LogUtils.logInfo("ADJUST_PAY_KEY success: " + result);
            }
            @Override
            public void onFailure(String error) {
                LogUtils.logInfo("ADJUST_PAY_KEY fail: " + error);
            }
        });
    }


    /**
     * btype is sent as bugType and info is sent verbatim, under the event name "bug".
     */
    public static void reportLog(Context context,String info,String btype){
        RequestBody requestBody = RequestManager.getInstance(context).newRequestParamsBuilder()
                .addParam("event", "bug")
                .addParam("bugType", btype)
                .addParam("info",info)
                .build();
        RequestManager.getInstance(context).execute(requestBody, "bug", new RequestResultListener() {
            @Override
            public void onSuccess(String result) {
                System.out.println("bug success: " + result);
                // Stored crash logs are cleared only after the server accepts the report; a failed
                // request leaves them in place.
                CrashHandler.clearCrashLogs(context);
            }
            @Override
            public void onFailure(String error) {
                System.err.println("bug fail: " + error);
            }
        });
    }

    /**
     * 验证并处理服务器代码
     *
     * @param serverCode 原始服务器代码
     * @return 处理后的服务器代码
     */
    private static String serverCodeCheck(String serverCode) {
        // For example, "12" parses to 12 and becomes the lower-cased YREHost.GC followed by 12,
        // while "007" parses to 7, so leading zeros are dropped. Input that is not numeric, such
        // as "s12", an empty string, null, or a number beyond int range, makes parseInt throw, and
        // the original value is returned unchanged. A leading minus is accepted, so "-3" becomes
        // the prefix followed by -3.
        try {
            // 将serverCode转换为整数，如果成功则表示它是纯数字
            int codeAsInt = Integer.parseInt(serverCode);
            // 加上小写的 GC 前缀
            serverCode = YREHost.GC.toLowerCase() + codeAsInt;
        } catch (Exception e) {
            // 如果捕获异常，表示serverCode不是纯数字，直接返回原始字符串
        }
        // 返回处理后的serverCode
        return serverCode;
    }
}
