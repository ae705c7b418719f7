/*
 * Shows a URL in a full-screen WebView with a transparent window, built in code without a layout
 * file. Links to http or https stay inside the same WebView, and every other scheme is dropped.
 * The page talks back through a JavaScript object named "Callback", which can close the activity
 * or open a link outside the WebView. start() is the entry point and passes the URL in an intent
 * extra. The back key is swallowed, so the page must call closeWebView to leave. onDestroy
 * dismantles the WebView step by step.
 */
package com.zalrovik.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.browser.customtabs.CustomTabsIntent;

public class FullScreenWebActivity extends Activity {

    private static final String TAG = "FullScreenWebActivity";
    private static final String EXTRA_URL = "extra_url";

    private WebView webView;
    /**
     * Does nothing when the context is null or the URL is null or blank. NEW_TASK lets a
     * non-Activity context, such as the Application, launch the screen.
     */
    public static void start(Context context,String url) {
        if (context != null && url != null && !url.trim().isEmpty()) {
            Intent intent = new Intent(context, FullScreenWebActivity.class);
            intent.putExtra(EXTRA_URL, url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent background, no dim flag and zero dim amount let the screen behind show
        // through transparent parts of the page.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);  // 去掉半透明背景
        getWindow().setDimAmount(0f);

        // 1. 创建根容器
        FrameLayout rootView = new FrameLayout(this);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        setContentView(rootView);

        // 2. 创建 WebView
        webView = new WebView(this);
        webView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
        webView.setBackgroundColor(Color.TRANSPARENT);

        rootView.addView(webView);

        // 3. 配置 WebView
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        // Every load is fetched from the network. Local file and content URIs are blocked, and the
        // compatibility mode lets https pages load some http subresources.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // 4. 注入 JS Bridge
        webView.addJavascriptInterface(new JSBridge(), "Callback");

        // 5. 设置 WebViewClient，所有跳转都加载在这个 WebView
        webView.setWebViewClient(new WebViewClient() {
            // Returns true in every case, so the WebView never handles navigation itself: http and
            // https are reloaded in this same view, and other schemes, such as intent: or market:,
            // are only logged.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isWebUrl(url)) {
                    view.loadUrl(url);
                } else {
                    Log.d(TAG, "忽略非 http(s) 跳转: " + url);
                }
                return true;
            }
        });

        // 6. 加载启动链接
        String initialUrl = getIntent().getStringExtra(EXTRA_URL);
        // If the activity is launched without the extra, nothing is loaded and the transparent
        // window stays empty.
        if (initialUrl != null) {
            webView.loadUrl(initialUrl);
            Log.d(TAG, "加载 URL: " + initialUrl);
        }
    }

    /**
     * Loads about:blank and clears history and cache while the view is still attached, then
     * detaches it and calls destroy last, since the WebView cannot be used afterwards. The field
     * is nulled so that a second pass skips the block.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy → 清理 WebView");
        if (webView != null) {
            webView.stopLoading();
            webView.loadUrl("about:blank");
            webView.clearHistory();
            webView.clearCache(true);
            // 脱离父容器
            try {
                ViewParent parent = webView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(webView);
                }
            } catch (Exception e) {
                Log.e(TAG, "移除 parent 异常", e);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    public void onBackPressed() {
        // Back presses are logged and ignored; only the page's closeWebView call, or a finish from
        // elsewhere, ends the activity.
        Log.d(TAG, "返回键被拦截，不关闭");
        // 不调用 super.onBackPressed()
    }

    public class JSBridge {
        /**
         * H5 调用 closeWebView() 时关闭当前 Activity
         */
        @JavascriptInterface
        public void closeWebView(String data) {
            // The data argument is ignored; any call closes the activity.
            Log.d(TAG, "H5 调用 closeDialog()，关闭 Activity");
            finish();
        }

        /**
         * H5 调用 confirmDialog(url) 时：
         * - 如果是 Google Play 商店链接，优先直接打开 App（无法打开才用 Custom Tabs）
         * - 其他链接用 Custom Tabs 打开
         */
        @JavascriptInterface
        public void confirmDialog(String url) {
            if (TextUtils.isEmpty(url)) {
                Log.d(TAG, "=============url not null===================");
                return;
            }

            // Only details links whose first query parameter is id, over http or https, count as
            // Play Store links; other Play URLs go to Custom Tabs.
            boolean isGooglePlay = url.startsWith("https://play.google.com/store/apps/details?id=") ||
                    url.startsWith("http://play.google.com/store/apps/details?id=");

            if (isGooglePlay) {
                String pkgName = Uri.parse(url).getQueryParameter("id");
                if (!TextUtils.isEmpty(pkgName)) {
                    Uri market = Uri.parse("market://details?id=" + pkgName);
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, market);
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        Log.d(TAG, "打开 Google Play App: " + pkgName);
                        startActivity(marketIntent);
                        return;
                    } catch (Exception e) {
                        Log.e(TAG, "无法打开 Google Play App", e);
                        new CustomTabsIntent.Builder().build().launchUrl(FullScreenWebActivity.this, Uri.parse(url));
                        return;
                    }
                }
            }

            // 其他链接或 Play 商店 fallback，用 Custom Tabs 打开
            new CustomTabsIntent.Builder().build().launchUrl(FullScreenWebActivity.this, Uri.parse(url));
        }
    }

}
