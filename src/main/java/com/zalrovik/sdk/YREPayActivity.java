/*
 * Runs one payment session: order parameters come from the launching intent into static fields,
 * and pay() asks CoreManager to create an order. The server reply either opens a WebView page,
 * whose JavaScript bridge can later call webCallGooglePay(), or starts a Google Play purchase
 * through googlePay(). Once a purchase succeeds, callbackGooglePay() saves it as a PayResult row
 * in the local database. attemptGooglePayRequest() then reports it to the server, making up to
 * three attempts one second apart, and deletes the row once the server accepts it. Because most
 * order fields are static, getPayInfo() must run before pay() or the fields still hold the
 * previous session's values.
 */
package com.zalrovik.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.Purchase;
import com.zalrovik.sdk.bean.PayResult;
import com.zalrovik.sdk.dbhelper.PayResultDbHelper;
import com.zalrovik.sdk.utils.CoreManager;
import com.zalrovik.sdk.utils.IsNewUserUtils;
import com.zalrovik.sdk.utils.LogUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Almost every callback path ends in finish(), so each instance handles a single purchase attempt
 * and then closes.
 */
public class YREPayActivity extends YREBaseActivity {

    private Activity mActivity;
    public WebView mWebView;

    private AlertDialog mConfirm;
    /**
     * Static debounce flag for webCallGooglePay(). It is set when a request is accepted and
     * cleared by a main-looper post 1500 ms later.
     */
    private static boolean isRequesting;

    private static String mUrl;
    private static JSONObject jsonObject;

    /**
     * Holds the last string passed to onChromeResult(). onResume() uses it to tell whether the
     * page returned a result.
     */
    private static String mData;
    private static boolean mIsShowed;
    private static String loginType = "";
    private static String googlePlay = "Google Play";

    /**
     * ic, in, uid, sc, icd, ri, rl and tp are static and are overwritten only when the intent
     * carries extras. A launch without extras therefore reuses the values from the previous
     * launch.
     */
    private static String ic;
    private static String in;

    private static String uid;
    private static String sc;
    private static String icd;
    private static String ri;
    private static String rl;
    private static String tp;

    private static String productId;
    private static String lpoint;
    /**
     * The purchase record saved before the server confirms it. It is deleted only after the server
     * answers with code "1".
     */
    private PayResult mPayResult;
    private PayResultDbHelper payResultDbHelper = null;
    private String mOrderId;
    String successCode ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // The helper is created here because callbackGooglePay() writes to it as soon as a
        // purchase completes.
        payResultDbHelper = new PayResultDbHelper(getApplicationContext());

        // pay() reads uid and the other statics, so the extras must be loaded first.
        getPayInfo(getIntent());
        pay(false);
    }

    /**
     * If the intent or its extras are null, every field keeps its old value. Keys missing from a
     * non-null bundle become null.
     */
    private void getPayInfo(Intent intent) {
        if (intent != null) {
            final Bundle bundle = intent.getExtras();
            if (bundle != null) {
                ic = bundle.getString("ic");
                in = bundle.getString("in");
                uid = bundle.getString("uid");
                sc = bundle.getString("sc");
                icd = bundle.getString("icd");
                ri = bundle.getString("ri");
                rl = bundle.getString("rl");
                tp = bundle.getString("tp");
            }
        }
    }

    /**
     * The string is expected to be JSON. A key "isGooglePay" re-runs pay() with the "web" pay
     * type, and a key "type" closes the activity. Both checks run, so one object can do both. Text
     * that is not JSON shows the error and closes the activity.
     */
    @Override
    protected void onChromeResult(String url) {
        mData = url;
        super.onChromeResult(url);

        try {
            JSONObject jsonObject = new JSONObject(url);
            if (jsonObject.has("isGooglePay")) {
                pay(true);
            }
            if (jsonObject.has("type")) {
                mActivity.finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showTs(this, e.toString());
            mActivity.finish();
        }
    }

    private void pay(boolean isUseWeb) {
        // A null or empty uid closes the activity without any network request. The method returns
        // in both branches, even when the activity is already finishing.
        if (TextUtils.isEmpty(uid)) {
            if (this.mActivity != null && !this.mActivity.isFinishing()) {
                this.mActivity.finish();
                return;
            }
            return;
        }
        String payType = (isUseWeb) ? "web" : "";
        // The progress dialog shown here is hidden by disDialog() in both listener callbacks.
        showDialog();
        CoreManager.getInstance().pay(this, getPackageName(), getAndroidID(this), uid, ic, sc, icd, ri, rl, tp, payType, new CoreManager.RequestResultListener() {
            @Override
            public void onSuccess(final String response) {
                // The response is handled on the UI thread because it builds views, shows toasts
                // and finishes the activity.
                runOnUiThread(() -> {
                    disDialog();
                    try {
                        jsonObject = new JSONObject(response);
                        String code = jsonObject.optString("code");
                        loginType = jsonObject.optString("loginType");
                        LogUtils.logInfo("==================jsonObject:" + jsonObject.toString());
                        // The reply is routed by its "code" string. "1000" with a returnUrl opens
                        // the page, "1000" without one closes the activity, "9" starts Google Play
                        // billing, and any other code shows msg and closes.
                        if(code.equals("1000")){
                            if(jsonObject.has("returnUrl")){
                                String returnUrl = jsonObject.getString("returnUrl");
                                initWB(returnUrl);
                            }else{
                                mActivity.finish();
                            }
                        }else if("9".equals(code)) {
                            // googlePay() reads orderId, productId, lpoint and usd. If any of them
                            // is missing, it throws before the billing flow starts, and the catch
                            // below shows the error and closes the activity.
                            googlePay(jsonObject);
                            jsonObject.getString("orderId");
                            productId = jsonObject.getString("productId");
                        } else if("1".equals(code)) {
                            String message = jsonObject.getString("msg");
                            showTs(YREPayActivity.this, message);
                            mActivity.finish();
                        } else {
                            String message = jsonObject.getString("msg");
                            showTs(YREPayActivity.this, message);
                            mActivity.finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showTs(YREPayActivity.this, e.toString());
                        mActivity.finish();
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(() -> {
                    disDialog();
                    mActivity.finish();
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A confirmation dialog still showing would otherwise outlive its window when the activity
        // is destroyed.
        if (mConfirm != null && mConfirm.isShowing()) {
            mConfirm.dismiss();
        }
    }

    /**
     * The WebView is hidden so the page does not stay visible behind the billing flow. A
     * creation-order event is tracked with "Google Play" as both the channel and payment type, and
     * then CoreManager starts the purchase for mOrderId and productId.
     */
    private void googlePay(JSONObject jsonObject) throws JSONException {
        if (mWebView != null) {
            mWebView.setVisibility(View.GONE);
        }

        mOrderId = jsonObject.getString("orderId");
        productId = jsonObject.getString("productId");
        lpoint = jsonObject.getString("lpoint");
        String amount = jsonObject.getString("usd");
        SDKTrackEvent.trackEventCreateOrder(this,uid, sc, ri, rl, icd, mOrderId, productId, amount, lpoint, googlePlay,googlePlay);
        CoreManager.getInstance().googlePay(this, mOrderId, productId, new CoreManager.GooglePayListener() {
            @Override
            public void onSuccess(Purchase result) {
                callbackGooglePay(result);
            }
            @Override
            public void onFailure(final String message) {
                // The failure may arrive off the main thread, so the dialog is built from a
                // main-looper post. isFinishing() is checked again inside the post because the
                // activity may close before it runs.
                if (!isFinishing()) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(YREPayActivity.this).setCancelable(false);

                        // Only one confirmation dialog is kept at a time. It cannot be cancelled,
                        // so the only way out is the button, which closes the activity.
                        if (mConfirm != null && mConfirm.isShowing()) {
                            mConfirm.dismiss();
                        }
                        if (isFinishing()) return ;
                        mConfirm = builder.setPositiveButton("confirm", (dialog, which) -> {
                            mActivity.finish();
                        }).setMessage(message).show();
                    });
                }
            }
            @Override
            public void onCancel() {
                finish();
            }
        });
    }

    private void callbackGooglePay(Purchase result) {
        // The dialog stays up through all report attempts. onSuccess hides it on each response,
        // and onFailure hides it only after the last attempt.
        showDialog();
        // The purchase is stored locally with status "n" before it is reported, so a record
        // survives if every report attempt fails. A failed insert is only printed, and reporting
        // goes ahead anyway.
        mPayResult = new PayResult(getApplicationContext(), productId,uid, ri, YREHost.GC,
                mOrderId, result.getOrderId(), result.getOriginalJson(),
                result.getSignature(), "" ,"n");
        try {
            payResultDbHelper.insertNewPayResult(mPayResult);
            LogUtils.logInfo("rd pay result is locally saved");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 调用通用重试方法，默认重试3次
        attemptGooglePayRequest(result, 1, 3);
    }

    /**
     * attemptCount starts at 1. With maxAttempts 3, a failed attempt 1 schedules attempt 2 after
     * 1000 ms, and a failed attempt 2 schedules attempt 3. Attempt 3 fails because 3 < 3 is false
     * and closes the activity instead. The extra log and repay reports fire when attemptCount
     * equals the literal 3, so they line up with the final attempt only while maxAttempts is 3.
     */
    private void attemptGooglePayRequest(Purchase purchase, int attemptCount, int maxAttempts) {
        LogUtils.logInfo("=====================执行了："+attemptCount+"次");
        CoreManager.getInstance().callbackGooglePay(
                this,
                getPackageName(),
                purchase.getSignature(),
                purchase.getOriginalJson(),
                sc,
                uid,
                ri,
                new CoreManager.RequestResultListener() {
                    @Override
                    public void onSuccess(String response) {
                        runOnUiThread(() -> {
                            disDialog();
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                LogUtils.logInfo("支付成功：="+jsonObject.toString());
                                String code = jsonObject.getString("code");
                                // Only code "1" counts as accepted. Any exception thrown in this
                                // branch, for example a missing amount or lpOrderId, falls into
                                // the catch below and triggers another attempt.
                                if(code.equals("1")){
                                    payResultDbHelper.deletePayResult(mPayResult);
                                    String amount = jsonObject.getString("amount");
                                    String lunplayOrderId = jsonObject.getString("lpOrderId");
                                    // The revenue event goes to Adjust only for users
                                    // IsNewUserUtils reports as new. The server order id is the
                                    // deduplication id, so sending the same order again does not
                                    // add revenue twice. A non-numeric amount throws here and
                                    // leads to a retry.
                                    if (IsNewUserUtils.getInstance().isNewUser(YREPayActivity.this)) {
                                        LogUtils.logInfo("==========================注册新用户需要支付上报==========");
                                        AdjustEvent adjustEvent = new AdjustEvent(AdjustName.getStringKeyMap().get("ADJUST_PAY_KEY"));
                                        adjustEvent.setDeduplicationId(lunplayOrderId);
                                        adjustEvent.setRevenue(Double.parseDouble(amount), "USD");
                                        Adjust.trackEvent(adjustEvent);
                                    } else {
                                        LogUtils.logInfo("==========================注老用户不需要支付上报==========");
                                    }
                                    // finish() only schedules the close, so the tracking calls and
                                    // the success callback below still run.
                                    mActivity.finish();
                                    FirebaseTrackingApi.trackPay(YREPayActivity.this,productId,icd,amount,"USD");
                                    try {
                                        JSONObject jsonObject1 = new JSONObject(response);
                                        jsonObject1.put(amount, amount);
                                        jsonObject1.put(lunplayOrderId, lunplayOrderId);
                                        jsonObject1.put(productId, productId);
                                        jsonObject1.put("currency", "USD");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    ZALROVIK.getInstance().getYFSDKPayCallBack().onPaySuccess();
                                    SDKTrackEvent.trackEventPaymentCompleted(YREPayActivity.this, uid, sc, ri,SharedPreferencesSingleton.getInstance(YREPayActivity.this).getString("rolelevel", ""), icd, lunplayOrderId, productId, amount,lpoint);
                                }else {
                                    // The server message is shown on every rejected attempt, not
                                    // just the last one.
                                    showTs(YREPayActivity.this,jsonObject.getString("msg"));
                                    if (attemptCount < maxAttempts){
                                        new Handler(Looper.getMainLooper()).postDelayed(() -> attemptGooglePayRequest(purchase, attemptCount + 1, maxAttempts), 1000); // 1秒后重试
                                    } else {
                                        mActivity.finish();
                                    }
                                }
                            } catch (Exception e) {
                                // Parse failures and missing keys take the same retry path as a
                                // rejection. They also send the full stack trace, signature and
                                // purchase JSON on the third attempt.
                                showTs(YREPayActivity.this, e.toString());
                                StringWriter stringWriter = new StringWriter();
                                e.printStackTrace(new PrintWriter(stringWriter));
                                String stackTrace = stringWriter.toString();
                                if (attemptCount ==3){
                                    SDKTrackEvent.reportLog(YREPayActivity.this, "paycallbackfail \n"+ CoreManager.requestUrl +"\n"+"Exception: "+purchase.getSignature()+ "\n"+",OriginalJson:" + purchase.getOriginalJson() + "\n"+e.toString() + "\n" +"StackTrace: "+stackTrace, "paycallbackfail");
                                    SDKTrackEvent.trackRepay(YREPayActivity.this, getPackageName(), uid, sc, ri,purchase);
                                }
                                if (attemptCount < maxAttempts){
                                    new Handler(Looper.getMainLooper()).postDelayed(() -> attemptGooglePayRequest(purchase, attemptCount + 1, maxAttempts), 1000); // 1秒后重试
                                }else {
                                    mActivity.finish();
                                }
                            }
                        });
                    }
                    @Override
                    public void onFailure(Exception e) {
                        // This path does not switch to the UI thread for reporting. Retries are
                        // posted to the main looper, and only the final give-up hides the dialog
                        // and closes the activity on the UI thread.
                        StringWriter stringWriter = new StringWriter();
                        e.printStackTrace(new PrintWriter(stringWriter));
                        String stackTrace = stringWriter.toString();
                        if (attemptCount ==3){
                            SDKTrackEvent.reportLog(YREPayActivity.this, "paycallbackfail \n"+ CoreManager.requestUrl +"\n"+"Exception: "+purchase.getSignature()+ "\n"+",OriginalJson:" + purchase.getOriginalJson() + "\n"+e.toString() + "\n" +"StackTrace: "+stackTrace, "paycallbackfail");
                            SDKTrackEvent.trackRepay(YREPayActivity.this, getPackageName(), uid, sc, ri,purchase);
                        }
                        if (attemptCount < maxAttempts) {
                            new Handler(Looper.getMainLooper()).postDelayed(() -> attemptGooglePayRequest(purchase, attemptCount + 1, maxAttempts), 1000); // 1秒后重试
                        } else {
                            runOnUiThread(() -> {
                                disDialog();
                                mActivity.finish();
                            });
                        }
                    }
                }
        );
    }

    /**
     * Called from the page's JavaScript bridge. A call within 1500 ms of the last accepted one is
     * dropped, so a double tap on the page starts only one request.
     */
    public void webCallGooglePay() {
        if (isRequesting){
            return;
        }
        isRequesting = true;
        new Handler(Looper.getMainLooper()).postDelayed(() -> isRequesting = false, 1500);
        CoreManager.getInstance().webCallGooglePay(
                this,
                getPackageName(),
                getAndroidID(this),
                uid,
                ic,
                sc,
                icd,
                ri,
                rl,
                tp,
                new CoreManager.RequestResultListener() {
                    @Override
                    public void onSuccess(String response) {
                        runOnUiThread(() -> {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Only code 9 starts Google Play billing. Any other code leaves
                                // the page open with no message. A missing or non-integer code
                                // shows the error and closes the activity.
                                int  payType = jsonObject.getInt("code");
                                if (payType == 9){
                                    googlePay(jsonObject);
                                }
                            } catch (Exception e) {
                                showTs(YREPayActivity.this, e.toString());
                                mActivity.finish();
                            }
                        });
                    }
                    @Override
                    public void onFailure(Exception e) {
                        // A network failure closes the activity without a message.
                        mActivity.finish();
                    }

                }
        );
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mIsShowed records whether a page URL was set before the activity was left.
        mIsShowed = (mUrl != null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back after leaving with a page shown, with no result ever received through
        // onChromeResult(), closes the activity.
        if (mIsShowed && TextUtils.isEmpty(mData)) {
            mActivity.finish();
        }
    }


    private void initWB(String mUrl) {
        // The full-screen WebView replaces the whole content view.
        mWebView = new WebView(this);//初始化WebView控件
        mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(mWebView);
        // The bridge is registered before loadUrl so the first page load can already call
        // Callback.pay(), Callback.close() and the other methods.
        mWebView.addJavascriptInterface(new WebViewJsInterface(), "Callback");
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        // A transparent background keeps the area under the page visible until its content draws.
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        //支持缩放
        webSettings.setSupportZoom(true);
        //设置是否支持变焦
        webSettings.setBuiltInZoomControls(true);
        //隐藏webview缩放按钮
        webSettings.setDisplayZoomControls(false);
        // File access is turned off here and for file URLs below, so the page cannot read local
        // files through the WebView.
        webSettings.setAllowFileAccess(false);
        //启用DOM存储API
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);  // 启用地理定位
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setUseWideViewPort(true);
        webSettings.setTextZoom(100);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // 允许加载http和https混合的页面
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        mWebView.loadUrl(mUrl);
    }
    class WebViewJsInterface{
        @JavascriptInterface
        public void payCallback(String msg) {
            webCallGooglePay();
        }

        @JavascriptInterface
        public void pay(String msg) {
            LogUtils.logInfo("=============pay=========================");
            webCallGooglePay();
        }
        @JavascriptInterface
        public void commitData(String msg) {
            LogUtils.logInfo("=============createOrderData:" + msg);
            try {
                JSONObject jsonObject = new JSONObject(msg);
                String eventName = jsonObject.getString("eventName");
                if (eventName.equals("ADJUST_AddToCart")) {
                    String lunplayOrderId = jsonObject.getString("lunplayOrderId");
                    String prepaid = jsonObject.getString("lpoint");
                    String channelType = jsonObject.getString("channelType");
                    String paymentType = jsonObject.getString("paymentType");
                    String money = jsonObject.getString("money");
                    SDKTrackEvent.trackEventCreateOrder(YREPayActivity.this, uid, sc, ri, rl, icd, lunplayOrderId, ic, money, prepaid, channelType, paymentType);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        @JavascriptInterface
        public void closeWebView(String msg) {
            LogUtils.logInfo("===================================closeWebView:" + msg);
            // The isFinishing() check keeps repeated close calls from the page from finishing the
            // activity twice.
            if (!mActivity.isFinishing()) {
                mActivity.finish();
            }
        }
        @JavascriptInterface
        public void closeWebView() {
            LogUtils.logInfo("===================================closeWebView:");
            if (!mActivity.isFinishing()) {
                mActivity.finish();
            }
        }

        @JavascriptInterface
        public void close() {
            if (!mActivity.isFinishing()) {
                mActivity.finish();
            }
        }
    }

}
