/*
 * Asks the SDK server, through CoreManager, to replenish a Google Play order from its signature
 * and original JSON, and turns the reply into a single boolean for the caller. A reply with code
 * "1" also records revenue with Adjust and fires the pay-success callback held by ZALROVIK before
 * reporting true. Any other code, a parse error or a request failure reports false, and the last
 * two are also recorded in Crashlytics.
 */
package com.zalrovik.sdk;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalrovik.sdk.utils.CoreManager;
import com.zalrovik.sdk.utils.LogUtils;

import org.json.JSONObject;

/**
 *
 * 通知SDK服务器做订单补发操作
 */
public class PayResultSender {

    /**
     * callback must be non-null, since every path calls it without a check; the app's own package
     * name is sent along with the purchase data.
     */
    public static void callbackGooglePay(Context context, String signature, String originalJson, String serverCode,String userId, String roleId,PaymentCallback callback){
        LogUtils.logInfo("Executed the order replenishment operation");
        CoreManager.getInstance().callbackGooglePay(context, context.getPackageName(),
                signature,originalJson, serverCode,userId, roleId, new CoreManager.RequestResultListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            // 解析服务器返回的JSON响应
                            JSONObject jsonData = new JSONObject(result);
                            // getString coerces a numeric value, so both 1 and "1" match below; a
                            // reply with no code key throws and is handled as a failure in the
                            // catch.
                            String code = jsonData.getString("code");
                            LogUtils.logInfo("The order replenishment operation was data: " + jsonData.toString());
                            // 根据返回码判断处理策略
                            if (code.equals("1")) {
                                LogUtils.logInfo("The order replenishment operation was successful");
                                // Both fields are read before any side effect, so a reply lacking
                                // either one tracks nothing and reports false.
                                String amount = jsonData.getString("amount");
                                String lpOrderId = jsonData.getString("lpOrderId");

                                AdjustEvent adjustEvent = new AdjustEvent(AdjustName.getStringKeyMap().get("ADJUST_PAY_KEY"));
                                // Keying the Adjust event on lpOrderId lets Adjust discard a
                                // second report of the same order.
                                adjustEvent.setDeduplicationId(lpOrderId);
                                // The amount string is sent as USD revenue, e.g. "4.99" becomes
                                // 4.99 USD; a non-numeric amount throws here, before the event is
                                // tracked.
                                adjustEvent.setRevenue(Double.parseDouble(amount), "USD");
                                Adjust.trackEvent(adjustEvent);

                                if (ZALROVIK.getInstance().getYFSDKPayCallBack() != null) {
                                    ZALROVIK.getInstance().getYFSDKPayCallBack().onPaySuccess();
                                }
                                callback.onResult(true);
                            } else {
                                LogUtils.logInfo("The order replenishment operation was fail");
                                callback.onResult(false);
                            }
                        } catch (Exception e) {
                            // 服务器返回内容解析异常
                            LogUtils.logInfo("The order replenishment operation was fail");
                            // Any exception in the success handling, including one thrown by the
                            // callbacks above, is recorded before false is reported.
                            FirebaseCrashlytics.getInstance().recordException(e);
                                callback.onResult(false);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            LogUtils.logInfo("==========Failed to make up the order==============");
                            // 请求服务器失败
                            callback.onResult(false);
                    }
                });
    }

    // 定义一个回调接口用于回传布尔结果
    public interface PaymentCallback {
        void onResult(boolean isOrderHandled);
    }
}
