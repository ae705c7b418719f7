package com.zalrovik.sdk.config;

/**
 * Process-wide mutable settings. Strings stay null and ints stay 0 until assigned, so readers must
 * handle those defaults.
 */
public class AppInfoConfig {

    public static String gameCode;
    public static String ip_port;
    public static String ip_apps;//core
    public static String ip_appsmobile;//coremobile
    public static String ip_pay;//gateway
    public static String ip_login;//auth
    public static String ip_tracesdk;//tracemobile
    public static String yf_apps;//core
    public static String yf_appsmobile;//coremobile
    public static String yf_pay;//gateway
    public static String yf_login;//auth
    public static String tracesdk;//tracesdk
    public static int login_success = 0;//登录标识
    /**
     * Only 1 opens the H5 page. ZALROVIK reads this one flag for both startGame and the
     * tutorial_complete event.
     */
    public static int h5_enter_game = 0;//h5打点  日志是否开启 1是开启0是关闭
    public static int h5_tutorial_complete = 0;//h5打点  日志是否开启 1是开启0是关闭
    public static String pay_type;//支付类型
    public static String yf_complaint_url;
    public static String yf_community_url;
    public static String yf_server_url;
    public static int activate = 0;//激活

    public static String lang;
    public static String platform;

    public static String Achievement_Beginner_Level;
    public static String Achievement_10_Level;
    public static String Achievement_2_Day;
    public static String Achievement_7_Day;
    public static String Achievement_14_Day;
    public static String Achievement_30_Level;
    public static String Achievement_100_Level;

    public static String google_client_id;

    public static String static_server;//资源服务器地址

    public static String host;
    public static String backup_host;//备用接口
    public static String backup_cdn;


    public static String cdn;//资源服务器地址
}
