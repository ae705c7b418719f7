/*
 * Hosts the game in a full-screen WebView and runs its startup. onCreate reads assets/config.json
 * into webServer, remotePath and localResPath, sets up the window, and configures the WebView with
 * two JavaScript bridges. It then registers the resource exclusion list and starts HotUpdate with
 * itself as the callback. When HotUpdate reports complete, the ZALROVIK SDK is initialised, and
 * its result picks the first URL to load: local resources on success, the remote entry otherwise.
 * Later completions only reload the page. The static mainActivity holds the running instance, and
 * exiting with back requires two presses within two seconds.
 */
package com.obravex.drongo;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import app.vallalin.ad1.pw.R;

import com.obravex.drongo.hotUpdate.HotUpdate;
import com.obravex.drongo.utils.GJavascriptInterface;
import com.obravex.drongo.utils.SimpleCallBack;
import com.obravex.drongo.utils.SimpleCallBackData;
import com.zalrovik.sdk.YREHost;
import com.zalrovik.sdk.ZALROVIK;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements SimpleCallBack {
    private static final String TAG = "MainActivity";
    /**
     * Set at the start of onCreate. getConfig and the openWindow branch of BDSDKInterface read it,
     * so it must be assigned before either runs.
     */
    public static MainActivity mainActivity;
    /** Run on each page once it has loaded (WebViewClientProxy.onPageFinished). */
    public static final String PAGE_JS = "window['complaint'] = 1; window['gradeLv'] = 7;";
    public String assetRoot = "bin";
    public boolean isDebug = true;
    public boolean isIntercept = true;
    /**
     * True until the first completed SDK init; after that, completions reload the current page
     * instead of loading a start URL.
     */
    private boolean isInit = true;
    /**
     * Time of the last back press in milliseconds; zero means there has been no press yet.
     */
    private long lastClickTime = 0;
    /**
     * These three fields are filled from the config keys localResPath, remoteResPath and main.
     * They keep their empty-string defaults if the file or a key is missing.
     */
    public String localResPath = "";
    public String remotePath = "";
    public String webServer = "";
    private WebView webView;
    private int yreHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Remote debugging of page content is turned on only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // Must come before getConfig, which reads the assets through this static field.
        mainActivity = this;
        try {
            // A missing or malformed config gives an empty or partial string, so parsing or
            // getString throws. That exception is only printed; any field not yet read keeps its
            // empty default, and startup continues.
            JSONObject config = new JSONObject(getConfig());
            this.webServer = config.getString("main");
            this.remotePath = config.getString("remoteResPath");
            this.localResPath = config.getString("localResPath");
            Log.w(TAG, "远程入口:" + this.webServer + " 资源服务器地址：" + this.remotePath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "初始化Window");
        // Window setup must come first: it calls setContentView, and __initWebView needs that
        // inflated layout to find the WebView.
        __initWindow();
        Log.d(TAG, "初始化WebView");
        __initWebView();
        __initExcludeList();
        // The callback is registered before update() starts, so a completion reported right away
        // still reaches simpleCallBackHandler.
        HotUpdate.single().updatedCallBack = this;
        HotUpdate.single().update();
    }

    private void __initExcludeList () {
        // Adds these file names to WebViewClientProxy.exclude, a static collection shared with the
        // client that __initWebView installs.
        WebViewClientProxy.exclude.add("index.html");
        WebViewClientProxy.exclude.add("style-mobile.css");
        WebViewClientProxy.exclude.add("style-desktop.css");
        WebViewClientProxy.exclude.add("main.js");
        WebViewClientProxy.exclude.add("favicon.ico");
        WebViewClientProxy.exclude.add("loadingBg.js");
    }

    @Override
    public void simpleCallBackHandler(final Object data) {
        SimpleCallBackData simpleData = (SimpleCallBackData) data;
        if (simpleData != null) {
            if (simpleData.type == "complete") {
                runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
                // SDK init runs on every completion, and its result decides the start URL.
                // Example: on the first success the page loads localResPath plus
                // ?packageName=<package>&os=android and isInit becomes false; any later result
                // only reloads the page.
                ZALROVIK.getInstance().init(this, new ZALROVIK.YFSDKInitCallBack() {
                    @Override
                    public void onInitResult(boolean bool) {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                if (bool) {
                                    Log.d(MainActivity.TAG, "热跟新完毕！");
                                    if (MainActivity.this.isInit) {
                                        MainActivity.this.webView.loadUrl(MainActivity.this.localResPath + "?packageName=" + MainActivity.this.getPackageName() + "&os=android");
                                        MainActivity.this.isInit = false;
                                    } else {
                                        // 热于跟新完毕，刷新页面
                                        MainActivity.this.webView.reload();
                                    }
                                } else {
                                    Log.d(MainActivity.TAG, "热跟新完毕！");
                                    if (MainActivity.this.isInit) {
                                        // When init fails, the first load uses the remote entry
                                        // from config key main, with the same query string.
                                        String url = MainActivity.this.webServer + "?packageName=" + MainActivity.this.getPackageName() + "&os=android";
                                        MainActivity.this.webView.loadUrl(url);
                                        MainActivity.this.isInit = false;
                                    } else {
                                        // 热于跟新完毕，刷新页面
                                        MainActivity.this.webView.reload();
                                    }
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    private void __initWindow() {
        // requestWindowFeature must be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window _window = getWindow();
        _window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        _window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);
        // Hides the navigation and status bars; the sticky immersive flag lets a swipe show them
        // briefly before they hide again.
        hideSystemUI();
    }

    public void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private void __initWebView() {
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // R.id.webView comes from the activity_main layout set in __initWindow, so this lookup
        // depends on that call having run first.
        this.webView = findViewById(R.id.webView);

        // 不允许 HTTPS 页面加载 HTTP 混合内容
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        // 允许加载网络图片
        webView.getSettings().setBlockNetworkImage(false);

        // 设置 WebViewClient 用于处理页面加载
        webView.setWebViewClient(new WebViewClientProxy());

        // 添加 JavascriptInterface，允许 JavaScript 调用 native 方法
        webView.addJavascriptInterface(new GJavascriptInterface(this), "injectedObject");
        // Page scripts reach the two bridges by the names injectedObject and NativeOcClass.
        webView.addJavascriptInterface(new BDSDKInterface(webView,this), "NativeOcClass");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        webView.setWebChromeClient(new WebChromeClientProxy(true));

        // 游戏经 http 加载，file:// 页面不得访问跨域资源
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setUseWideViewPort(true); // 适应页面宽度
        webView.getSettings().setLoadWithOverviewMode(true); // 设置概览加载模式

        webView.getSettings().setSupportZoom(false); // 关闭支持缩放
        // 清除 WebView 缓存
        webView.clearCache(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 禁用缓存
        // 设置 WebView 无边框和滚动条样式
        webView.setScrollContainer(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); // 设置滚动条样式
    }

    @Override
    public void onBackPressed() {
        Toast toast;
        // Example: a first press at time T shows the toast and stores T. A press before T+2000 ms
        // saves version data and ends the process. A later press shows the toast again and
        // restarts the two-second window from that moment.
        if (this.lastClickTime <= 0) {
            if ("KR".equals(YREHost.LANG)) {
                toast = Toast.makeText(this, "앱을 종료하려면 뒤로가기 버튼을 다시 누르세요.", Toast.LENGTH_SHORT);
            } else {
                toast = Toast.makeText(this, "To exit the app, press the back button again.", Toast.LENGTH_SHORT);
            }
            toast.show();
            this.lastClickTime = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - this.lastClickTime < 2000) {
            // Local version data is saved first, because System.exit ends the process without
            // running the normal activity teardown.
            VersionManager.single().save2Local();
            System.exit(0);
        } else {
            Toast.makeText(this, "To exit the app, press the back button again.", Toast.LENGTH_SHORT).show();
            this.lastClickTime = System.currentTimeMillis();
        }
    }

    /**
     * Reads config.json from the app assets line by line, dropping line breaks, which JSON parsing
     * does not need. Any error returns whatever was read so far, which may be an empty string.
     */
    private String getConfig() {
        AssetManager am = mainActivity.getAssets();
        StringBuilder sb = new StringBuilder();
        try (InputStream is = am.open("config.json")) {
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            while (true) {
                String line = br.readLine();
                if (line != null) {
                    sb.append(line);
                } else {
                    return sb.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return sb.toString();
        }
    }
}
