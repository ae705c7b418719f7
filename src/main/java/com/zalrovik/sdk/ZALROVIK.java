/*
 * Public entry point of a game SDK on Android: one shared instance forwards init, login, payment,
 * analytics, role, support and achievement calls to helper classes and activities. Login and pay
 * store the caller's callback on that instance and then start a dedicated activity, so each new
 * call replaces the previous callback. trackEvent passes events to YREBaseEvent.addEvent, gated by
 * a stored preference flag, and then routes each one by name to an SDKTrackEvent method. Role
 * updates are throttled per instance, and the H5 page opens only when AppInfoConfig.h5_enter_game
 * is 1.
 */
package com.zalrovik.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zalrovik.sdk.bean.YRELoginBean;
import com.zalrovik.sdk.config.AppInfoConfig;
import com.zalrovik.sdk.googlelogin.PlayGamesSdkMessager;
import com.zalrovik.sdk.utils.CoreManager;
import com.zalrovik.sdk.utils.IsNewUserUtils;
import com.zalrovik.sdk.utils.LogUtils;
import com.zalrovik.sdk.utils.ReviewUtils;

public class ZALROVIK {

    /**
     * The single instance, created by the first getInstance call.
     */
    private static ZALROVIK ZALROVIK;
    /**
     * Public, and also overwritten by login; it holds the callback passed by the latest login
     * call, and is null before any.
     */
    public YFSDKLoginCallBack mYFSDKLoginCallBack;
    public YFSDKPayCallBack mYFSDKPayCallBack;

    private static  long mLastClickTime ; // 上次点击时间

    /**
     * Minimum gap in milliseconds between two updateRole calls that reach SDKTrackEvent.
     */
    private static final long THROTTLE_INTERVAL = 1500; // 1.5秒间隔
    /**
     * Time in milliseconds of the last updateRole call that went through; starting at 0 lets the
     * first call always pass.
     */
    private long lastExecutionTime = 0;

    public static interface YFSDKInitCallBack {
        void onInitResult(boolean success);
    }


    public static interface YFSDKLoginCallBack {
        void onLoginSuccess(YRELoginBean yfloginBean);

        void onLoginError();
    }


    public static interface YFSDKPayCallBack {
        void onPaySuccess();
    }


    /**
     * 打开google商店应用详情页，商店不可用时改用网页
     *
     * @param activity
     */
    public void openReview(Activity activity) {
        // The first intent is pinned to the Play Store package. If starting it throws, for example
        // when that app is absent, the same details page is opened over https instead. An
        // exception from the fallback is not caught, and both intents get FLAG_ACTIVITY_NEW_TASK.
        String packageName = activity.getPackageName();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    public YFSDKLoginCallBack getYFSDKLoginCallBack() {
        return mYFSDKLoginCallBack;
    }

    public void setYFSDKLoginCallBack(YFSDKLoginCallBack YFSDKLoginCallBack) {
        this.mYFSDKLoginCallBack = YFSDKLoginCallBack;
    }

    public YFSDKPayCallBack getYFSDKPayCallBack() {
        return mYFSDKPayCallBack;
    }

    public void setYFSDKPayCallBack(YFSDKPayCallBack mYFSDKPayCallBack) {
        this.mYFSDKPayCallBack = mYFSDKPayCallBack;
    }

    private ZALROVIK() {

    }

    public static ZALROVIK getInstance() {

        // The first call builds the instance and every later call returns that same object, so the
        // stored callbacks and lastExecutionTime are shared by all callers.
        if (ZALROVIK == null) {
            ZALROVIK = new ZALROVIK();
        }

        return ZALROVIK;
    }

    public void init(Context context, YFSDKInitCallBack YFSDKInitCallBack) {
        // CoreManager receives the init callback directly; it is not stored on this instance.
        CoreManager.getInstance().init(context, YFSDKInitCallBack);
    }

    /**
     * 登录
     *
     * @param activity
     * @param loginCallBack
     */
    public void login(Activity activity, YFSDKLoginCallBack loginCallBack) {
        // The callback is stored before the login activity starts, and the Google ad id is then
        // fetched through a fresh AdjustEventImpl.
        setYFSDKLoginCallBack(loginCallBack);
        activity.startActivity(new Intent(activity, YRELoginActivity.class));
        new AdjustEventImpl().getGoogleAdId(activity);
    }

    /**
     * 下单
     *
     * @param activity
     * @param payCallBack
     */
    public void pay(Activity activity, String itemCode, String itemName, String uid, String serverCode,
                    String icd, String ri, String rl, String tp, YFSDKPayCallBack payCallBack) {
        // The pay callback is stored before the pay activity starts, replacing any earlier one.
        setYFSDKPayCallBack(payCallBack);
        Intent intent = new Intent(activity, YREPayActivity.class);
        Bundle bundle = new Bundle();

        // Each argument travels as a string extra under a short key, and any reader of this intent
        // must use the same key strings, so renaming one breaks the hand-off. Null arguments are
        // put as null values.
        bundle.putString("ic", itemCode);
        bundle.putString("in", itemName);
        bundle.putString("uid", uid);
        bundle.putString("sc", serverCode);
        bundle.putString("icd", icd);
        bundle.putString("ri", ri);
        bundle.putString("rl", rl);
        bundle.putString("tp", tp);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 打开google商店评论
     *
     * @param activity
     */
    public void GooglePlayrReview(Activity activity) {
        // A new ReviewUtils is built for every request.
        ReviewUtils reviewUtils = new ReviewUtils(activity);
        reviewUtils.requestReview();
    }

    /**
     * 埋点
     *
     * @param activity
     * @param eventCode
     */
    public void trackEvent(Activity activity, String eventCode) {
        // The isLoginAfter flag, false when absent, gates addEvent. When it is true, an event is
        // added only if IsNewUserUtils reports a new user. When it is false, every event is added.
        // The routing below runs in both cases.
        boolean isLoginAfter = SharedPreferencesSingleton.getInstance(activity).getBoolean("isLoginAfter", false);
        if(isLoginAfter){
            boolean isNew = IsNewUserUtils.getInstance().isNewUser(activity);
            if(isNew){
                YREBaseEvent.getInstance().addEvent(eventCode, "");
            }
        }else{
            YREBaseEvent.getInstance().addEvent(eventCode, "");
        }

        // Matching is exact and case-sensitive. Listed codes go to trackGameRoleEvent, the four
        // logged codes send nothing more, and any other code goes to trackGameEvent. A null
        // eventCode throws here.
        if (eventCode.equals("ADJUST_tutorial_complete")) {
            // This reads h5_enter_game, not h5_tutorial_complete. When the flag is 1, the H5 page
            // opens with method h5_tutorial_complete before the role event is sent.
            if(AppInfoConfig.h5_enter_game==1){
                FullScreenWebActivity.start(activity,YREHost.YF_ANNOUNCEMENT+"packageName="+activity.getPackageName()+"&method=h5_tutorial_complete");
            }
            SDKTrackEvent.trackGameRoleEvent(activity, eventCode);
        } else if (eventCode.equals("ADJUST_chat")) {
            SDKTrackEvent.trackGameRoleEvent(activity, eventCode);
        } else if (eventCode.equals("ADJUST_active_50")) {
            SDKTrackEvent.trackGameRoleEvent(activity, eventCode);
        } else if (eventCode.equals("ADJUST_active_100")) {
            SDKTrackEvent.trackGameRoleEvent(activity, eventCode);
        } else if (eventCode.equals("ADJUST_consume_100")) {
            SDKTrackEvent.trackGameRoleEvent(activity, eventCode);
        } else if (eventCode.equals("ADJUST_consume_500")) {
            SDKTrackEvent.trackGameRoleEvent(activity, eventCode);
        } else if (eventCode.equals("ADJUST_consume_1000")) {
            SDKTrackEvent.trackGameRoleEvent(activity, eventCode);
        } else if (eventCode.equals("ADJUST_barrier_level")) {
            SDKTrackEvent.trackGameRoleEvent(activity, eventCode);
        } else if (eventCode.equals("ADJUST_Draw")) {
            SDKTrackEvent.trackGameRoleEvent(activity, eventCode);
        } else if (eventCode.equals("ADJUST_Draw_Campus")) {
            SDKTrackEvent.trackGameRoleEvent(activity, eventCode);
        } else if (eventCode.equals("ADJUST_Partner")) {
            SDKTrackEvent.trackGameRoleEvent(activity, eventCode);
        } else if (eventCode.equals("ADJUST_Resources_8")) {
            SDKTrackEvent.trackGameRoleEvent(activity, eventCode);
        } else if (eventCode.equals("ADJUST_impel_down")) {
            SDKTrackEvent.trackGameRoleEvent(activity, eventCode);
        } else if (eventCode.equals("ADJUST_level_27")) {
            SDKTrackEvent.trackGameRoleEvent(activity, eventCode);
        } else if (eventCode.equals("ADJUST_level_30")) {
            SDKTrackEvent.trackGameRoleEvent(activity, eventCode);
        }
        //创建角色
        else if (eventCode.equals("ADJUST_create_role")) {
            LogUtils.logInfo("===== ADJUST_create_role No processing required====");
        }
        //点击start_game按钮
        else if (eventCode.equals("ADJUST_start_game")) {
            LogUtils.logInfo("===== ADJUST_start_game No processing required====");
            // Besides logging, the start_game code triggers the same Google ad id fetch that login
            // does.
            new AdjustEventImpl().getGoogleAdId(activity);
        }//角色等级变化
        else if (eventCode.equals("ADJUST_role_Level")) {
            LogUtils.logInfo("===== ADJUST_role_Level No processing required====");
        }
        //首次充值
        else if (eventCode.equals("ADJUST_First_recharge_1")) {
            LogUtils.logInfo("===== ADJUST_First_recharge_1 No processing required====");
        } else {
            SDKTrackEvent.trackGameEvent(activity, eventCode);
        }
    }

    /**
     * 退出
     *
     * @param activity
     */
    public void logout(Activity activity) {
        // The preference store is cleared only when is_init is true; otherwise logout does
        // nothing.
        boolean is_init = SharedPreferencesSingleton.getInstance(activity).getBoolean("is_init", false);
        if (is_init) {
            SharedPreferencesSingleton.getInstance(activity).clear();
        }
    }

    /**
     * 显示浮窗（空实现）
     *
     * @param context
     */
    public void showFloatingButton(Context context) {
    }

    /**
     * 隐藏浮窗（空实现）
     * */
    public void hideFloatingButton() {
    }

    /**
     * 角色更新
     *
     * @param context
     * @param passport
     * @param serverCode
     * @param serverName
     * @param roleId
     * @param roleName
     * @param roleLevel
     */
    public void updateRole(Context context, String passport, String serverCode, String serverName, String roleId,
                           String roleName, String roleLevel) {
        // Throttle example with calls at 10000, 11000 and 11500 ms. The first passes (10000 − 0 ≥
        // 1500) and sets lastExecutionTime. The second is dropped (1000 < 1500) and leaves it
        // unchanged. The third passes (1500 ≥ 1500). Dropped calls are not retried, so their role
        // data is never sent.
        long currentTimeMillis = System.currentTimeMillis();
        // 如果调用过快，跳过此次操作
        if ((currentTimeMillis - lastExecutionTime) >= THROTTLE_INTERVAL) {
            SDKTrackEvent.trackEventUpdateRole(context, passport, serverCode, serverName, roleId, roleName, roleLevel);
            lastExecutionTime = currentTimeMillis;
        }
    }

    public void createRole(Context context, String passport, String serverCode, String serverName, String roleId,
                           String roleName, String roleLevel) {
        // createRole sends its data at once, without the throttle that updateRole applies.
        SDKTrackEvent.trackEventCreateRole(context, passport, serverCode, serverName, roleId, roleName, roleLevel);
    }

    public void startGame(Context context, String passport, String serverCode, String serverName, String roleId,
                          String roleName, String roleLevel){
        // The role start event is sent first, and the H5 page opens afterwards only when
        // h5_enter_game is 1.
        SDKTrackEvent.trackRoleStartGame(context, passport, serverCode, serverName, roleId, roleName, roleLevel);
        if(AppInfoConfig.h5_enter_game==1){
            FullScreenWebActivity.start(context,YREHost.YF_ANNOUNCEMENT+"packageName="+context.getPackageName()+"&method=h5_enter_game ");
        }

    }

    /**
     * @param context
     * @param serverCode
     * @param roleId
     * @param roleLevel
     */
    public void aiHelp(Context context,String lc, String serverCode, String roleId, String roleLevel) {
        CoreManager.getInstance().aiHelp(context,lc, serverCode,roleId, roleLevel);

    }


    public void delUserCache(Context context) {
        CoreManager.getInstance().delUserCache(context);

    }

    /**
     * 进入论坛官网
     *
     * @param context
     */
    public void openCommunity(Context context) {
        CoreManager.getInstance().openCommunity(context);
    }



    public void googlePreRegistrationBonus(Context context, String productid, String yf_orderid, String roleid,
                                           String servercode, String role_level) {
        // initData hands over the order details before start is called, and both calls go through
        // the instance returned for the same context.
        IabResubmitOrderHelper.getInstance(context).initData(productid, yf_orderid, roleid, servercode, role_level);
        IabResubmitOrderHelper.getInstance(context).start();
    }

    /**
     * 打开投诉
     * @param context
     */
    public void openComplaint(Activity context) {

        CoreManager.getInstance().openComplaint(context);

    }


    public void unlock(Activity context, String meritId) {
        // Achievement calls are forwarded unchanged to PlayGamesSdkMessager, with the id and step
        // passed through as given.
        PlayGamesSdkMessager.getInstance().unlock(context, meritId);
    }

    public void increment(Activity context, String meritId, int step) {
        PlayGamesSdkMessager.getInstance().increment(context, meritId, step);
    }

    public void showAchievements(Activity context) {
        PlayGamesSdkMessager.getInstance().showAchievements(context);
    }

    /**
     * 显示浮窗（空实现）
     */
    public void setupFloatingButton(Activity context) {
    }

}
