/*
 * Runs the SDK's web-based login. On creation it makes the window edge-to-edge and immersive,
 * builds a login URL from the stored init flag, ad ids, language, game code and package name, and
 * loads it in a full-screen WebView. The page drives the flow through the JavaScript bridge
 * registered as "Callback". The bridge can start Facebook or Google sign-in, whose tokens go back
 * to the page through evaluateJavascript, and it finally hands over the login payload. That
 * payload is parsed into SharedPreferences and a YRELoginBean, passed to the SDK login callback,
 * and the activity finishes; parse failures take the error path instead.
 */
package com.zalrovik.sdk;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalrovik.sdk.bean.YREAdBean;
import com.zalrovik.sdk.bean.YRELoginBean;
import com.zalrovik.sdk.config.AppInfoConfig;
import com.zalrovik.sdk.googlelogin.ActiveAchievementLogger;
import com.zalrovik.sdk.googlelogin.GoogleAccountInfo;
import com.zalrovik.sdk.googlelogin.GoogleGamesError;
import com.zalrovik.sdk.googlelogin.R2GoogleAccountSignInAct;
import com.zalrovik.sdk.googlelogin.callback.GoogleGamesCallback;
import com.zalrovik.sdk.utils.CoreManager;
import com.zalrovik.sdk.utils.IsNewUserUtils;
import com.zalrovik.sdk.utils.LanguageUtils;
import com.zalrovik.sdk.utils.LogUtils;
import com.zalrovik.sdk.utils.ResourceIdUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class YRELoginActivity extends YREBaseActivity {

    /**
     * Log tag; the bridge methods append "-JSCallback" so page-triggered calls can be filtered
     * separately.
     */
    private static final String TAG = YRELoginActivity.class.getSimpleName();
    int count;
    /**
     * Replaced by a fresh instance on every setWebView call; the bridge, the Facebook and Google
     * callbacks and the retry dialog all use it, so they assume setWebView has already run.
     */
    public WebView mWebView;
    /**
     * Cleared in saveLoginInfo after a payload parses successfully.
     */
    private String mUrl;
    /**
     * Dismissed and released when a Chrome result arrives or when the activity is destroyed.
     */
    private AlertDialog mLoginTip;
    /**
     * Null until the page calls callFbLogin, so onActivityResult forwards nothing before then;
     * each Facebook attempt replaces it with a new manager.
     */
    private CallbackManager mCallbackManager;
    /**
     * On API 28 and up, lets content draw into short-edge display cutouts and hides the system
     * bars, using the insets controller from API 30 and the legacy visibility flags on 28–29.
     * Below API 28 the window keeps its default bars, and login() runs in every case.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //TODO :设置刘海区显示
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
            //TODO :设置沉浸模式
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Without this the decor view would inset the content by the bar sizes, leaving
                // empty strips where the hidden bars were.
                window.setDecorFitsSystemWindows(false);
                //沉浸模式下：隐藏状态栏和导航栏
                window.getInsetsController().hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
            } else {
                // IMMERSIVE_STICKY lets a swipe show the bars briefly, after which they hide again
                // on their own without clearing these flags.
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }
        // Runs on every creation, savedInstanceState is not checked, so a recreated activity
        // builds a new WebView and reloads the login page from scratch.
        login();
    }

    /**
     * 拼接登录地址并用WebView加载
     */
    private void login() {
        // The "is_init" flag picks the URL. It defaults to false, so a fresh install takes the
        // else branch with the first-login tracking and the YF_ANDROID_LOGIN base. When it is
        // true, the YF_ANDROID_LOCAL base is used with isStyle=4 and the extra adid parameter.
        boolean is_init = SharedPreferencesSingleton.getInstance(this).getBoolean("is_init", false);
        if (is_init) {
            // The query text starts without a '?', so the separator must come from the YREHost
            // base string. siteCode is the game code plus "ANDROID" (game code "TFSG" gives
            // siteCode=TFSGANDROID), and onid repeats the Google ad id.
            String loginUrlFb = new StringBuilder()
                    .append(YREHost.YF_ANDROID_LOCAL)
                    .append("isIPGame=Y&isStyle=4&siteCode=")
                    .append(YREHost.GC + "ANDROID")
                    .append("&os=android&googleAdid=")
                    .append(YREAdBean.getGoogleAdId())
                    .append("&adid=")
                    .append(YREAdBean.getAdid())
                    .append("&language=")
                    .append(LanguageUtils.getLanguageCode(this))
                    .append("&gameCode=")
                    .append(YREHost.GC)
                    .append("&onid=")
                    .append(YREAdBean.getGoogleAdId())
                    .append("&packageName=")
                    .append(getPackageName())
                    .toString();
            LogUtils.logInfo("loginUrl:" + loginUrlFb);
            chromeBrowserLoad(loginUrlFb);
        } else {
            //第一次去调用登录
            //1、通过SharedPreferencesSingleton来记录第一次调用登录
            //2、上报后立即将FirstLaunch的状态修改为false，标记已经调用过登录
            boolean firstLaunch = SharedPreferencesSingleton.getInstance(this).getBoolean(
                    "FirstLaunch", true);
            // FirstLaunch defaults to true and is set to false right after reporting. The
            // first-login events are therefore sent once per install, even if this login later
            // fails.
            if (firstLaunch) {
                //TODO :上报第一次调用登录事件 ADJUST_CALL_LOGIN_KEY

                YREBaseEvent.getInstance().addEvent("ADJUST_CALL_LOGIN_KEY", "");
                SDKTrackEvent.trackCallFirstLogin(this);
                SharedPreferencesSingleton.getInstance(this).saveBoolean("FirstLaunch", false);
            }

            // Same parameters as the initialised URL, minus isStyle and adid.
            String loginUrlFb = new StringBuilder()
                    .append(YREHost.YF_ANDROID_LOGIN)
                    .append("isIPGame=Y&googleAdid=")
                    .append(YREAdBean.getGoogleAdId())
                    .append("&siteCode=")
                    .append(YREHost.GC + "ANDROID")
                    .append("&os=android")
                    .append("&language=")
                    .append(LanguageUtils.getLanguageCode(this))
                    .append("&gameCode=")
                    .append(YREHost.GC)
                    .append("&onid=")
                    .append(YREAdBean.getGoogleAdId())
                    .append("&packageName=")
                    .append(getPackageName())
                    .toString();
            // 判断 "FZHFKR"
            if ("FZHFKR".equals(YREHost.GC)) {
                // The game-code flags are appended before the package flags. For example, game
                // code "TFSG" in package com.tfsg.ftzw.apk1 ends with "&vk=1&fb=1&google=1".
                loginUrlFb = loginUrlFb + "&fb=0";
            }
            // 判断 "TFSG"，添加 vk 参数
            if ("TFSG".equals(YREHost.GC)) {
                loginUrlFb = loginUrlFb + "&vk=1";
            }
            // 根据包名添加额外参数
            if ("com.tfsg.ftzw.apk1".equals(getPackageName())) {
                // These two package names get identical extra flags; any other package gets none.
                loginUrlFb = loginUrlFb + "&fb=1&google=1";
            } else if ("com.ts05122201.apk".equals(getPackageName())) {
                loginUrlFb = loginUrlFb + "&fb=1&google=1";
            }
            LogUtils.logInfo("loginUrl:" + loginUrlFb);
            chromeBrowserLoad(loginUrlFb);
        }
    }

    /**
     * Protected hook; here every login URL goes through setWebView, which builds a new WebView and
     * loads it.
     */
    protected void chromeBrowserLoad(String loginUrlFb) {
        setWebView(loginUrlFb);
    }

    /**
     * 异常回调
     *
     * @param e 登录过程中的异常
     */
    private void notifyError(Exception e) {
        // Records the exception to Crashlytics, then sends the full stack trace together with
        // CoreManager.requestUrl to reportLog under the "loginfail" tag before any UI work.
        FirebaseCrashlytics.getInstance().recordException(e);
        // A PrintWriter over a StringWriter turns printStackTrace output into a String for the
        // report.
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        String stackTrace = writer.toString();
        SDKTrackEvent.reportLog(YRELoginActivity.this, "login \n" + CoreManager.requestUrl + "\n" + "Exception: " + e.toString() + "\nStackTrace: " + stackTrace, "loginfail");
        // The UI part is posted to the main thread because this runs from JavaScript bridge calls,
        // which arrive on a WebView background thread. It closes the loading dialog, tells the SDK
        // callback onLoginError, and finishes the activity.
        YRELoginActivity.this.runOnUiThread(() -> {
            //显示提示
            Toast.makeText(YRELoginActivity.this, "If the network is abnormal, please contact customer service", Toast.LENGTH_LONG).show();
            disDialog();
            ZALROVIK.getInstance().getYFSDKLoginCallBack().onLoginError();
            YRELoginActivity.this.finish();
        });
    }


    /**
     * 登录成功的回调
     *
     * @param bean 登录信息，为空时按失败处理
     */
    private void notifySuccess(YRELoginBean bean) {
        //新用户需要上报adjust登录事件
        if (IsNewUserUtils.getInstance().isNewUser(YRELoginActivity.this)) {
            // The new-user event is queued before the null check, so ADJUST_LOGIN_KEY is added
            // even when the payload failed to parse. Like notifyError, this is reached from the
            // bridge thread, so onLoginSuccess is also invoked off the main thread.
            LogUtils.logInfo("==========新用户需要上报,开关转态是(0:关，1:开，开启的情况需要返回create才能上报):" + SharedPreferencesSingleton.getInstance(YRELoginActivity.this).getInt("isNewUser", 0));
            //新用户，需要上报 ： ADJUST_LOGIN_KEY
            YREBaseEvent.getInstance().addEvent("ADJUST_LOGIN_KEY", "");
        } else {
            LogUtils.logInfo("==========旧用户不需要上报");
        }

        // saveLoginInfo returns null on malformed JSON; that case goes through notifyError, which
        // finishes the activity itself.
        if (bean == null) {
            notifyError(new RuntimeException("The login information is empty"));
            return;
        }
        //登录成功后的回调
        ZALROVIK.getInstance().getYFSDKLoginCallBack().onLoginSuccess(bean);
        //结束自己
        YRELoginActivity.this.finish();
    }

    /**
     * Facebook's LoginManager result comes back through this method, and CallbackManager routes it
     * to the FacebookCallback registered in callFbLogin.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The reference is cleared only when the dialog was showing; a dialog that exists but is
     * hidden stays referenced.
     */
    @Override
    protected void onChromeResult(String result) {
        if (mLoginTip != null) {
            if (mLoginTip.isShowing()) {
                mLoginTip.dismiss();
                mLoginTip = null;
            }
        }
    }

    /**
     * 解析登录数据，供SDK初始化游戏数据
     */
    private YRELoginBean saveLoginInfo(String protocolData) {
        // TODO: 上报登录事件
        FirebaseTrackingApi.trackLogin(YRELoginActivity.this);
        // trackLogin fires before parsing, so it is reported even for a malformed payload.
        // toGameInfo and toCacheInfo are required because getJSONObject throws when either is
        // missing, which makes this method return null. The other fields are read with opt* and
        // fall back to 0 or "".
        try {
            JSONObject jsonObject = new JSONObject(protocolData);
            LogUtils.logInfo("login reqoseon received");
            //用户登录需要用到的信息
            JSONObject toGameInfoObject = jsonObject.getJSONObject("toGameInfo");
            //缓存用的信息
            JSONObject toCacheInfoObject = jsonObject.getJSONObject("toCacheInfo");
            //添加登陆游戏时长，是否新用户，登陆方式的信息
            long login_hours = jsonObject.optLong("login_hours"); //登陆游戏时长，缺失或非数字时为0
            // Saved below under "isNewUser" and logged by notifySuccess.
            int isNewUser = jsonObject.optInt("isNewUser"); //是否新用户
            String loginType = jsonObject.optString("loginType", ""); //登陆方式
            // The cached "uid" comes from toCacheInfo.passport, while the "passport" key and the
            // returned bean use toGameInfo.passport; the two are stored independently.
            String ud = toCacheInfoObject.optString("passport");
            String token = toCacheInfoObject.optString("t");
            String time = toCacheInfoObject.optString("time");
            String uick = toCacheInfoObject.optString("uick");
            // Only game code TFSG checks achievements, using the server-reported login_hours (0
            // when absent).
            if (YREHost.GC.equals("TFSG")) {
                ActiveAchievementLogger.checkAndLogAchievements(this, ud, login_hours);
            }
            // The "t" and "ck" values are written under two keys each ("token"/"toCacheInfoT" and
            // "ck"/"toCacheInfoCK"), so readers of either key see the same value.
            SharedPreferencesSingleton.getInstance(this).saveBoolean("isLoginAfter", true);
            //缓存参数
            SharedPreferencesSingleton.getInstance(this).saveString("uid", ud);
            SharedPreferencesSingleton.getInstance(this).saveString("token", token);
            SharedPreferencesSingleton.getInstance(this).saveString("time", time);
            SharedPreferencesSingleton.getInstance(this).saveString("toCacheInfoCK", toCacheInfoObject.optString("ck"));
            SharedPreferencesSingleton.getInstance(this).saveString("toCacheInfoT", toCacheInfoObject.optString("t"));

            SharedPreferencesSingleton.getInstance(this).saveInt("isNewUser", isNewUser);
            SharedPreferencesSingleton.getInstance(this).saveString("loginType", loginType);

            SharedPreferencesSingleton.getInstance(this).saveString("passport", toGameInfoObject.optString("passport"));
            SharedPreferencesSingleton.getInstance(this).saveString("siteCode", toGameInfoObject.optString("sitecode"));
            SharedPreferencesSingleton.getInstance(this).saveString("uick", uick);
            SharedPreferencesSingleton.getInstance(this).saveString("ck", toCacheInfoObject.optString("ck"));

            //缓存每个账户登录的type，注册或者登录，在事件上报时区分
            String value = SharedPreferencesSingleton.getInstance(this).getString(ud, "");
            // The account's type is stored under its uid only the first time, when nothing is
            // stored yet and the uid is non-empty. An account first seen as a registration keeps
            // that value on later logins.
            String type = jsonObject.optString("type");
            if (TextUtils.isEmpty(value) && !TextUtils.isEmpty(ud)) {
                SharedPreferencesSingleton.getInstance(this).saveString(ud, type);
            }

            //推送结果上报，区分登录注册
            if ("login".equals(type)) {
                // Only the exact type "login" counts as a plain login. Any other value, including
                // a missing one, is treated as a registration and reports both the register and
                // the login event.
                String loginSource = jsonObject.optString("loginSource");
                SDKTrackEvent.trackEventLogin(this, toGameInfoObject.optString("passport"), loginSource);
            } else {
                String loginSource = jsonObject.optString("loginSource");
                SDKTrackEvent.trackEventRegister(this, toGameInfoObject.optString("passport"), loginSource);
                SDKTrackEvent.trackEventLogin(this, toGameInfoObject.optString("passport"), loginSource);
            }
            //重置登录链接
            mUrl = null;
            // The bean is built from toGameInfo (passport, t, sitecode, ck), which may differ from
            // the toCacheInfo values cached above.
            return new YRELoginBean(toGameInfoObject.optString("passport"), toGameInfoObject.optString("t"), toGameInfoObject.optString("sitecode"), toGameInfoObject.optString("ck"));
        } catch (JSONException e) {
            // Only JSONException is caught; the null return becomes an error in notifySuccess.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }

    /**
     * Same dismissal rule as onChromeResult, so a showing dialog is not left attached to a
     * destroyed window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoginTip != null) {
            if (mLoginTip.isShowing()) {
                mLoginTip.dismiss();
                mLoginTip = null;
            }
        }
    }


    /**
     * 设置WebView
     *
     * @param url 要加载的登录地址
     */
    private void setWebView(String url) {

        // Remote debugging of the page is on only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // Each call makes a new WebView and sets it as the whole content view, so the previous
        // instance and its page are dropped.
        mWebView = new WebView(YRELoginActivity.this);
        mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.setContentView(mWebView);
        // The loading dialog is closed by onPageFinished or by the legacy onReceivedError below.
        showLoadingDialog();
        // Added before loadUrl so the first page already sees window.Callback; the page's calls
        // must match the bridge method names exactly.
        mWebView.addJavascriptInterface(new Callback(), "Callback");
        mWebView.setHorizontalScrollBarEnabled(false);//水平不显示
        mWebView.setVerticalScrollBarEnabled(false);//垂直不显示
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings webSettings = mWebView.getSettings();
        //Remove cache
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Together with LOAD_NO_CACHE, this makes the login page always load fresh from the
        // network.
        mWebView.clearCache(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //网页加载完全
                dismissLoadingDialog();
            }

            // The base implementation forwards main-frame errors to the deprecated overload below,
            // which shows the retry dialog. Dropping this super call would lose the retry on newer
            // devices.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                dismissLoadingDialog();
                LogUtils.logError("onReceivedError errorCode:" + errorCode + " description:" + description + " failingUrl:" + failingUrl);
                // The dialog cannot be cancelled and the back key is blocked, so the user stays on
                // it until confirming a reload.
                showRetryDialog(failingUrl);
            }
        });
        //是否可以和js交互
        webSettings.setJavaScriptEnabled(true);
        //是否允许可以JavaScript自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);

        //支持缩放
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // 隐藏缩放按钮
        webSettings.setDisplayZoomControls(false);

        //是否允许访问文件
        webSettings.setAllowFileAccess(true);
        // 设置是否允许使用 DOM 存储 API
        webSettings.setDomStorageEnabled(true);
        // 启用地理位置功能
        webSettings.setGeolocationEnabled(true);
        // 设置网页加载布局大小
        webSettings.setLoadWithOverviewMode(true);
        // With overview mode, the page is laid out at its viewport width and zoomed out to fit the
        // screen.
        webSettings.setUseWideViewPort(true);
        // Fixes text at 100% so the system font-size setting does not change the page layout.
        webSettings.setTextZoom(100); // 设置文字大小为100%
        // 启用媒体播放时允许自动播放
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        // 不允许 https 页面加载 http 混合内容
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // Only ACTION_DOWN is logged; x and y are view-relative pixels, while the width and height
        // come from the display metrics.
        mWebView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                float x = event.getX();
                float y = event.getY();
                // 获取屏幕尺寸
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int screenWidth = displayMetrics.widthPixels;
                int screenHeight = displayMetrics.heightPixels;
                JSONObject jsonResponse = new JSONObject();
                try {
                    jsonResponse.put("screenWidth", screenWidth);
                    jsonResponse.put("screenHeight", screenHeight);
                    jsonResponse.put("x", x);
                    jsonResponse.put("y", y);
                    Log.d(TAG, "WebView onTouchEvent : " + x + " " + y);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return false; // 不消费事件，交给WebView继续处理
        });

        // Loaded last, after the client, the bridge and the settings are in place.
        mWebView.loadUrl(url);
    }

    /**
     * Activity-level handler that only sees touches no view consumed; after logging ACTION_DOWN it
     * falls back to the default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            // 获取屏幕尺寸
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int screenWidth = displayMetrics.widthPixels;
            int screenHeight = displayMetrics.heightPixels;
            JSONObject jsonResponse = new JSONObject();
            try {
                jsonResponse.put("screenWidth", screenWidth);
                jsonResponse.put("screenHeight", screenHeight);
                jsonResponse.put("x", x);
                jsonResponse.put("y", y);
                Log.d(TAG, "onTouchEvent: " + x + " " + y);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Produces {"token":...,"appid":...,"name":...} for the page's fbLogin. With org.json, put
     * with a null value removes the key, so a null name is simply left out. Any failure yields
     * "{}".
     */
    public String toFBJsonString(String token, String appId, String name) {
        JSONObject jsonResponse = new JSONObject();
        try {
            jsonResponse.put("token", token);
            jsonResponse.put("appid", appId);
            jsonResponse.put("name", name);
            return jsonResponse.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "{}";
        }
    }

    /**
     * Same pattern as toFBJsonString, with a fixed type "google_android" and the Google user id; a
     * null name or userId is omitted.
     */
    public String toGoogleJsonString(String token, String userId, String name) {
        JSONObject jsonResponse = new JSONObject();
        try {
            jsonResponse.put("token", token);
            jsonResponse.put("type", "google_android");
            jsonResponse.put("name", name);
            jsonResponse.put("userId", userId);
            return jsonResponse.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "{}";
        }
    }

    /**
     * With the back key swallowed, the activity only closes through the success, error, or Google
     * cancel/error paths.
     */
    @Override
    public void onBackPressed() {
        // 不执行任何操作，屏蔽返回键
    }

    /**
     * Titles and button text are resolved by resource name through ResourceIdUtil. The confirm
     * button reloads only when a failing URL is known; otherwise the dialog just closes.
     */
    public void showRetryDialog(String failingUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(ResourceIdUtil.getStringId(this, "dialog_title"))
                .setMessage(ResourceIdUtil.getStringId(this, "dialog_message"))
                .setPositiveButton(ResourceIdUtil.getStringId(this, "dialog_confirm"),
                        (dialog, which) -> {
                            // 重新加载WebView
                            if (failingUrl != null) {
                                reloadWebView(failingUrl);
                            }
                        })
                .setCancelable(false);
        builder.show();
    }

    /**
     * Loads the given URL again, or reloads the current page when none is given.
     */
    private void reloadWebView(String failingUrl) {
        if (failingUrl != null) {
            mWebView.loadUrl(failingUrl);
        } else {
            mWebView.reload();
        }
    }

    /**
     * Exposed to the page as "Callback". Its methods run on a WebView background thread, not the
     * main thread.
     */
    private class Callback {

        /**
         * The passport argument is ignored; only the register-click event is sent.
         */
        @JavascriptInterface
        public void openRegisterPage(String passport) {
            Log.d(TAG + "-JSCallback", "openRegisterPage");
            SDKTrackEvent.trackGameEvent(YRELoginActivity.this, "ADJUST_click_register");
        }

        /**
         * Only reports the registration; nothing is saved and the activity stays open, waiting for
         * loginSuccess.
         */
        @JavascriptInterface
        public void registerSuccess(String passport) {
            Log.d(TAG + "-JSCallback", "registerSuccess");

            YREBaseEvent.getInstance().addEvent("ADJUST_register", "event");
            FirebaseTrackingApi.trackRegister(YRELoginActivity.this);

        }

        /**
         * The only path into saveLoginInfo and notifySuccess; despite the parameter name, roleInfo
         * carries the full login payload JSON.
         */
        @JavascriptInterface
        public void loginSuccess(String roleInfo) {
            Log.d(TAG + "-JSCallback", "chhCallRole");
            // When the login_success switch is 1, an announcement page for this package opens
            // before the login is saved, and this activity then finishes through notifySuccess.
            if(AppInfoConfig.login_success==1){
                String loginAn= YREHost.YF_ANNOUNCEMENT+"packageName="+getPackageName()+"&method=login_success";
                FullScreenWebActivity.start(YRELoginActivity.this,loginAn);
            }
            //保存登录数据
            YRELoginBean bean = saveLoginInfo(roleInfo);
            notifySuccess(bean);
        }

        /**
         * Logs the passport only; it does not complete the login.
         */
        @JavascriptInterface
        public void loginCallback(String passport) {
            Log.d(TAG + "-JSCallback", "loginSuccess: " + passport);
        }

        @JavascriptInterface
        public void googleLogin(String jsonResp) {

        }

        /**
         * Log-only hook for page window events.
         */
        @JavascriptInterface
        public void windowEvent(String roleInfo) {
            LogUtils.logInfo("==================== windowEvent:" + roleInfo);
        }

        /**
         * Logs out any unexpired Facebook session so the user gets a fresh prompt. It then
         * registers a new CallbackManager, which onActivityResult uses to deliver the result, and
         * asks for public_profile and email.
         */
        @JavascriptInterface
        public void callFbLogin(String messageToAppFB) {

            // 先登出已经登陆的用户
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if ((accessToken != null) && (!accessToken.isExpired())) {
                LoginManager.getInstance().logOut();
            }
            // 构造 Instance
            mCallbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    AccessToken token = loginResult.getAccessToken();
                    // The Graph "me" request below asks only for id and name. The token, with an
                    // empty app id, goes to the page's fbLogin.
                    GraphRequest request = GraphRequest.newMeRequest(token, (object, response) -> {
                        JSONObject jsonObject = response.getJSONObject();
                        if (jsonObject != null) {
                            // Missing fields come back as null, so the stored FBID may be null and
                            // the name key may be omitted from the JSON.
                            String name = jsonObject.optString("name", null);
                            String fbId = jsonObject.optString("id", null);
                            SharedPreferencesSingleton.getInstance(YRELoginActivity.this).saveString("FBID", fbId);
                            String jsonString = toFBJsonString(token.getToken(), "", name);
                            LogUtils.logInfo("fbJsonParam ready");
                            // JSONObject.quote turns the JSON into a JavaScript string literal, so
                            // the page receives one escaped string argument, such as
                            // fbLogin("{\"token\":\"…\"}").
                            mWebView.evaluateJavascript("fbLogin(" + JSONObject.quote(jsonString) + ")", null);
                        }
                    });
                    Bundle parameters = new Bundle();
                    parameters.putString("fields", "id,name");
                    request.setParameters(parameters);
                    request.executeAsync();
                }

                @Override
                public void onError(FacebookException err) {
                    // The error is only recorded to Crashlytics; the page is not called.
                    FirebaseCrashlytics.getInstance().recordException(err);
                }


                @Override
                public void onCancel() {

                }
            });

            LoginManager.getInstance().logInWithReadPermissions(YRELoginActivity.this, Arrays.asList("public_profile", "email"));
        }

        @JavascriptInterface
        public void callgoogleLogin(String messageToAppGoole) {
            LogUtils.logInfo("==================== callgoogleLogin:" + messageToAppGoole);
            // Signs out any previous Google account before launching sign-in, so the account
            // choice is made again.
            R2GoogleAccountSignInAct.logoutGoogleAccount(YRELoginActivity.this, null);
            R2GoogleAccountSignInAct.launchForLogin(YRELoginActivity.this, new GoogleGamesCallback<GoogleAccountInfo>() {
                @Override
                public void onSuccess(GoogleAccountInfo accountInfo) {
                    String googleJson = toGoogleJsonString(accountInfo.getToken(), accountInfo.getUid(), accountInfo.getName());
                    LogUtils.logInfo("googleJsonParam ready");
                    // As with Facebook, the JSON reaches the page as a single quoted string passed
                    // to googleLogin.
                    mWebView.evaluateJavascript("googleLogin(" + JSONObject.quote(googleJson) + ")", null);
                }

                @Override
                public void onCancel() {
                    // Cancel and error finish the activity directly, without calling notifyError
                    // or the SDK login callback.
                    YRELoginActivity.this.finish();
                }

                @Override
                public void onError(GoogleGamesError error) {
                    YRELoginActivity.this.finish();
                }
            });
        }

        /**
         * Reports a retention event to both the event queue and SDKTrackEvent; the passport
         * argument is not used.
         */
        @JavascriptInterface
        public void userRetention(String passport) {
            Log.d(TAG + "-JSCallback", "userRetention");
            YREBaseEvent.getInstance().addEvent("ADJUST_user_retention", "user_retention");
            SDKTrackEvent.trackUserRetention(YRELoginActivity.this);
        }
    }
}
