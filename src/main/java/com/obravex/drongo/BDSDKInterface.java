/*
 * Bridges JavaScript in the game page to the native app and the ZALROVIK SDK. MainActivity
 * registers an instance under the name NativeOcClass, and page scripts call getPackageName, Switch
 * or action. action chooses a branch by its type string, reads msg either as JSON or as a plain
 * string that may be quoted, and posts the matching SDK call to the activity's UI thread. Only
 * login sends a result back to the page, by running a loginSuccess(...) script in the same
 * WebView. Both fields are set once by the constructor and shared by every posted task.
 */
package com.obravex.drongo;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.browser.customtabs.CustomTabsIntent;

import com.zalrovik.sdk.ZALROVIK;
import com.zalrovik.sdk.bean.YRELoginBean;
import com.zalrovik.sdk.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BDSDKInterface {
    private static final String TAG = "BDSDKInterface";
    /**
     * The activity passed to every SDK call as its context, and the object used to post work with
     * runOnUiThread.
     */
    private MainActivity context;
    /**
     * Target of the loginSuccess script that runs after a successful login.
     */
    private WebView webView;

    public BDSDKInterface(WebView webView, MainActivity context) {
        this.webView = webView;
        this.context = context;
    }

    @JavascriptInterface
    public String getPackageName() {
        // Gives page scripts the host application's package name, the same value MainActivity adds
        // to the start URL as packageName.
        return this.context.getPackageName();
    }

    @JavascriptInterface
    public boolean Switch(String data) {
        // Strips one pair of surrounding double quotes so a JSON-encoded string is compared by its
        // text. For example, kefu wrapped in quotes becomes kefu and the method returns false,
        // while any other value, including an empty string, returns true.
        if (data.startsWith("\"") && data.endsWith("\"")) {
            data = data.substring(1, data.length() - 1);
        }
        if (!data.equals("kefu")) {
            return true;
        }
        return false;
    }

    @JavascriptInterface
    public void action(final String type, final String msg) {
        Log.d(TAG, "type: " + type);
        Log.d(TAG, "action: " + msg);
        // Methods marked JavascriptInterface are called on a WebView background thread, so every
        // branch posts its work with runOnUiThread and returns at once. The SDK call happens
        // later, and action never reports its outcome to the caller. Unknown types fall through to
        // default and are ignored.
        switch (type) {
            case "pay":
                this.context.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // msg must be a JSON object holding every key read here. A missing key
                            // or malformed text throws JSONException, which is only printed, so
                            // the purchase is never started. The empty lambda is the completion
                            // callback, so nothing is sent back to the page.
                            JSONObject obj = new JSONObject(msg);
                            ZALROVIK.getInstance().pay(BDSDKInterface.this.context, obj.getString("itemCode"), obj.getString("itemName"), obj.getString("passport"), obj.getString("serverCode"), obj.getString("itemName"), obj.getString("roleId"), obj.getString("roleLevel"), obj.getString("tokenParams"), () -> {});
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                return;
            case "createRole":
                this.context.runOnUiThread(new Runnable() {
                    public void run() {
                        LogUtils.logInfo("创建角色=============createRole：type: " + type + ", msg: " + msg);
                        try {
                            // Same JSON contract as pay, but with serverName and roleName; the six
                            // fields are passed to createRole in this order.
                            JSONObject obj = new JSONObject(msg);
                            ZALROVIK.getInstance().createRole(BDSDKInterface.this.context, obj.getString("passport"), obj.getString("serverCode"), obj.getString("serverName"), obj.getString("roleId"), obj.getString("roleName"), obj.getString("roleLevel"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                return;
            case "updateRoleLevel":
                this.context.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            JSONObject obj = new JSONObject(msg);
                            // Reads the same six fields as createRole; only the SDK method
                            // differs.
                            ZALROVIK.getInstance().updateRole(BDSDKInterface.this.context, obj.getString("passport"), obj.getString("serverCode"), obj.getString("serverName"), obj.getString("roleId"), obj.getString("roleName"), obj.getString("roleLevel"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                return;
            case "roleStartGame":
                this.context.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            JSONObject obj = new JSONObject(msg);
                            // Reads the same six fields again, here for the start-game call.
                            ZALROVIK.getInstance().startGame(BDSDKInterface.this.context, obj.getString("passport"), obj.getString("serverCode"), obj.getString("serverName"), obj.getString("roleId"), obj.getString("roleName"), obj.getString("roleLevel"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                return;
            case "Store Complaint":
                this.context.runOnUiThread(new Runnable() {
                    public void run() {
                        // msg is not used here; the SDK shows its complaint screen with the
                        // activity as context.
                        ZALROVIK.getInstance().openComplaint(BDSDKInterface.this.context);
                    }
                });
                return;
            case "Store Review":
                this.context.runOnUiThread(new Runnable() {
                    public void run() {
                        ZALROVIK.getInstance().openReview(BDSDKInterface.this.context);
                    }
                });
                return;
            case "openWindow":
                this.context.runOnUiThread(new Runnable() {
                    public void run() {
                        String url = msg;
                        // url and msg are the same string at this point, so this strips one pair
                        // of surrounding quotes before the value is parsed as a Uri.
                        if (url.startsWith("\"") && msg.endsWith("\"")) {
                            url = msg.substring(1, msg.length() - 1);
                        }
                        // An empty value, or a pair of quotes with nothing between them, stops
                        // here with an error log and no Custom Tab is opened.
                        if (TextUtils.isEmpty(url)) {
                            Log.e("Event", "==================openWindow url is empty");
                            return;
                        }
                        // Launches from the static MainActivity.mainActivity rather than the
                        // context field; both hold the same activity, because onCreate assigns the
                        // static field and then builds this bridge with this.
                        new CustomTabsIntent.Builder().build().launchUrl(MainActivity.mainActivity, Uri.parse(url));
                    }
                });
                return;
            case "login":
                this.context.runOnUiThread(new Runnable() {
                    public void run() {
                        ZALROVIK.getInstance().login(BDSDKInterface.this.context, new ZALROVIK.YFSDKLoginCallBack() {
                            @Override
                            public void onLoginError() {
                            }

                            @Override
                            public void onLoginSuccess(YRELoginBean bean) {
                                // Builds the reply, for example
                                // loginSuccess({"code":"1406","showVideo":"true","toGameInfo":{"sitecode":…,"passport":…,"t":…,"ck":…}});
                                // the inner values come from the SDK login bean.
                                JSONObject json = new JSONObject();
                                JSONObject gameInfo = new JSONObject();
                                try {
                                    gameInfo.put("sitecode", bean.getScd());
                                    gameInfo.put("passport", bean.getUid());
                                    gameInfo.put("t", bean.getT());
                                    gameInfo.put("ck", bean.getCk());
                                    json.put("code", "1406");
                                    json.put("showVideo", "true");
                                    json.put("toGameInfo", gameInfo);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                final String value = "loginSuccess(" + json.toString() + ");";
                                Log.d(BDSDKInterface.TAG, "onSuccess: " + value);
                                // evaluateJavascript must run on the UI thread, and posting here
                                // keeps that true whatever thread the SDK uses for this callback.
                                BDSDKInterface.this.context.runOnUiThread(new Runnable() {
                                    public void run() {
                                        BDSDKInterface.this.webView.evaluateJavascript(value, null);
                                    }
                                });
                            }
                        });
                    }
                });
                return;
            case "report":
                this.context.runOnUiThread(new Runnable() {
                    public void run() {
                        String eventName = msg;
                        Log.e("Event", "==================cp 传过来的事件名称:" + msg);
                        // Removes surrounding quotes so the SDK receives the bare event name; the
                        // raw value is logged first.
                        if (eventName.startsWith("\"") && msg.endsWith("\"")) {
                            eventName = msg.substring(1, msg.length() - 1);
                        }
                        ZALROVIK.getInstance().trackEvent(BDSDKInterface.this.context, eventName);
                    }
                });
                return;
            default:
                return;
        }
    }
}
