package com.zalrovik.sdk;

import android.content.Context;

import com.zalrovik.sdk.bean.PayResult;
import com.zalrovik.sdk.dbhelper.PayResultDbHelper;
import com.zalrovik.sdk.utils.LogUtils;

import java.util.List;

/**
 * 补发本地保存的未确认订单：逐条通知 SDK 服务器，服务器确认后删除本地记录
 */
public class GoogleIabOrdersHandler {

    /**
     * The records are read on the calling thread; each answer arrives on an OkHttp worker thread,
     * and a record the server did not accept stays for the next start.
     */
    public static void start(Context ctx) {
        final PayResultDbHelper dbHelper = new PayResultDbHelper(ctx);
        List<PayResult> payResults = dbHelper.getAllPayResults();
        LogUtils.logInfo("stored pay results to resend: " + payResults.size());
        for (final PayResult payResult : payResults) {
            PayResultSender.callbackGooglePay(ctx, payResult.getSignature(), payResult.getOriginalJson(),
                    payResult.getServerCode(), payResult.getUserId(), payResult.getRoleId(),
                    new PayResultSender.PaymentCallback() {
                        @Override
                        public void onResult(boolean isOrderHandled) {
                            LogUtils.logInfo("resent order " + payResult.getOrderId() + " handled: " + isOrderHandled);
                            if (isOrderHandled) {
                                dbHelper.deletePayResult(payResult);
                            }
                        }
                    });
        }
    }
}
