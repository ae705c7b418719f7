/*
 * Prepares the SDK when the process starts. It loads config from assets, resolves the advertising
 * device ID and fetches the install referrer, which it reports as an attribution event. It also
 * installs a crash handler and forwards each activity's resume and pause to the event library a
 * subclass supplies. The subclass's getBaseEventLib result is read once in onCreate and kept for
 * the life of the process. The referrer and the ad ID arrive asynchronously, so they may not be
 * set yet when onCreate returns.
 */
package com.zalrovik.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalrovik.sdk.bean.YREAdBean;
import com.zalrovik.sdk.crash.CrashHandler;
import com.zalrovik.sdk.googlelogin.PlayGamesSdkMessager;
import com.zalrovik.sdk.referrer.InstallReferrerUtil;
import com.zalrovik.sdk.utils.AssetsUtils;
import com.zalrovik.sdk.utils.DeviceIdManager;
import com.zalrovik.sdk.utils.LogUtils;
import com.zalrovik.sdk.utils.UtmJsonUtils;

public abstract class BaseApplication extends Application {

    /**
     * Bound to the main looper, so the delayed attribution report runs on the UI thread whatever
     * thread delivers the referrer callback.
     */
    private final Handler delayHandler = new Handler(Looper.getMainLooper());
    private YREBaseEvent mBaseEventLib;
    private Context mContext;
    private InstallReferrerUtil referrerUtil;

    @Override
    public void onCreate() {
        super.onCreate();
        //是否开启日志打印
        LogUtils.setLogEnabled(true);
        //读取assets中的配置
        AssetsUtils.getAssetsConfig(this);
        // 读取 Adjust 配置
        AssetsUtils.getAdjustConfig(this);

        // Must be assigned before the lifecycle callbacks are registered, because they dereference
        // it on every resume and pause; a null from the subclass would throw there.
        mBaseEventLib = getBaseEventLib();

        mContext = BaseApplication.this;
        registerActivityLifecycleCallbacks(new BaseLifecycleCallbacks());
        PlayGamesSdkMessager.getInstance().initialize(this);

        // 启动 GoogleIabOrdersHandler
        GoogleIabOrdersHandler.start(getBaseContext());
        DeviceIdManager manager = DeviceIdManager.getInstance(this);
        // 重置 isLoginAfter 标记
        SharedPreferencesSingleton.getInstance(this).saveBoolean("isLoginAfter", false);

        // 如果缓存为空，则重新获取
        String cachedDeviceId = manager.getCachedDeviceId();
        // A cached ID is used at once; otherwise the ID is set later from the callback, so readers
        // of YREAdBean can briefly see no ad ID.
        if (TextUtils.isEmpty(cachedDeviceId)) {
            manager.getDeviceId(new DeviceIdManager.DeviceIdCallback() {
                @Override
                public void onDeviceIdReceived(String adId) {
                    YREAdBean.setGoogleAdId(adId);
                }
            });
        }else {
            YREAdBean.setGoogleAdId(cachedDeviceId);
        }

        // Kept in a field so the referrer helper stays referenced after onCreate returns.
        referrerUtil = new InstallReferrerUtil(this);
        referrerUtil.fetchInstallReferrer(new InstallReferrerUtil.ReferrerCallback() {
            @Override
            public void onReferrerSuccess(String referrer) {
                // 获取成功，保存 referrer 供后续使用
                SharedPreferencesSingleton.getInstance(mContext).saveString("referrer", referrer);

                //打点安装
                try {
                    // 1.5 秒（1500 毫秒）后上报归因
                    delayHandler.postDelayed(() -> {
                        // Runs 1500 ms after the referrer arrives: it turns the raw referrer into
                        // the ad-extension JSON and sends it as the attribution event, using the
                        // application context captured in mContext.
                        String adExt = UtmJsonUtils.createJsonString(mContext,referrer);
                        LogUtils.logInfo(" Referrer adExt: " + adExt);
                        SDKTrackEvent.attribution(mContext, adExt);
                    }, 1500);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onReferrerFailed(String error) {
                // 处理失败情况
                LogUtils.logInfo("Referrer failed: " + error);
            }

            @Override
            public void onReferrerUnavailable(String reason) {
                // 处理不可用情况
                LogUtils.logInfo("Referrer unavailable: " + reason);
            }
        });

        // Installed last, after every other start-up step has been queued.
        CrashHandler handler=CrashHandler.getInstance(mContext);
		handler.init();

    }

    /**
     * Returns the utm_source query parameter of a referrer. Strings starting with "http" are
     * parsed as full URLs, and anything else as a bare query string behind a "?". For example,
     * "utm_source=google&utm_medium=cpc" becomes "?utm_source=google&utm_medium=cpc" and yields
     * "google". If the parameter is absent, it returns "Not found". A null referrer throws at
     * startsWith; that exception is caught and the method returns "Error parsing query string".
     */
    public static String getUtmSource(String referrer) {
        try {
            // 如果原始字符串不是完整的 URL，在前面加上“?”以便解析查询参数
            String url = referrer.startsWith("http") ? referrer : "?" + referrer;
            Uri uri = Uri.parse(url);

            // 提取需要的参数
            String utmSource = uri.getQueryParameter("utm_source");

            return (utmSource != null) ? utmSource : "Not found";
        } catch (Exception e) {
            e.printStackTrace();
            return "Error parsing query string";
        }
    }

    protected abstract YREBaseEvent getBaseEventLib();

    /**
     * Forwards only resumed and paused to the event library; the other five callbacks do nothing.
     */
    private final class BaseLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            mBaseEventLib.onActivityResumed(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            mBaseEventLib.onActivityPaused(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
