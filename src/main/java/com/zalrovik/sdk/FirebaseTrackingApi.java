/*
 * Static helpers that log Firebase Analytics events for a purchase, a registration, the login
 * screen opening and a login. Each call gets the FirebaseAnalytics instance for the given context,
 * fills a Bundle and logs exactly one event. The three account events put a fixed string from the
 * static fields into the METHOD parameter. Only trackPay catches exceptions; in the other three,
 * failures reach the caller.
 */
package com.zalrovik.sdk;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseTrackingApi {

    private static  String login="login";
    private static  String login_open="login_open";
    private static  String register="register";
    private static  String nameEvent = "in_app_purchase";
    private static  String playgame = "playgame";

    // 支付埋点
    public static void trackPay(Context context, final String productId, final String productName, final String price, final String currency) {
        // The price string must parse as a double: for example, "4.99" is logged as value 4.99. A
        // null or non-numeric price throws inside the try, the stack trace is printed and no
        // purchase event is logged.
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID, productId);
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, productName);
            params.putDouble(FirebaseAnalytics.Param.VALUE, Double.parseDouble(price));
            params.putString(FirebaseAnalytics.Param.CURRENCY, currency);
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 注册埋点
    public static void trackRegister(Context context) {
        // Logs under the custom name "registration" rather than the standard Firebase sign-up
        // event, with method "register".
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD,register);
        firebaseAnalytics.logEvent("registration",bundle);
    }

    //登录界面打开
    public static void openLogin(Context context) {
        // Custom event name "OPEN_LOGIN", with method "login_open", separate from the standard
        // login event below.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD,login_open);
        firebaseAnalytics.logEvent("OPEN_LOGIN",bundle);
    }

    // 登录埋点
    public static void trackLogin(Context context) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD,login);
        // Uses the standard Firebase LOGIN event, with method "login".
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN,bundle);
    }

}
