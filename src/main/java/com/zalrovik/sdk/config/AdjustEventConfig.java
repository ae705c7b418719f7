/*
 * Holds mutable static strings, one per analytics key or event token, all null until some other
 * code assigns them; nothing here sets a value. Several names match event codes that
 * ZALROVIK.trackEvent compares, such as ADJUST_tutorial_complete, but trackEvent compares literal
 * strings and never reads these fields.
 */
package com.zalrovik.sdk.config;

public class AdjustEventConfig {

    public static String ADJUST_LOGIN_KEY;
    public static String ADJUST_CALL_LOGIN_KEY;
    public static String ADJUST_PAY_KEY;

    //事件token

    public static String APP_TOKEN;  //游戏token

    public static String ADJUST_2;
    public static String ADJUST_3;
    public static String ADJUST_register;
    public static String ADJUST_user_retention;
    public static String ADJUST_enter_game;
    public static String ADJUST_tutorial_complete;
    public static String ADJUST_chat;
    public static String ADJUST_physical_600;
    public static String ADJUST_Draw;
    public static String ADJUST_Draw_Campus;
    public static String ADJUST_Partner;
    public static String ADJUST_Resources_8;

    //活跃数量
    public static String ADJUST_active_50;
    public static String ADJUST_active_100;

    //消耗
    public static String ADJUST_consume_100;
    public static String ADJUST_consume_500;
    public static String ADJUST_consume_1000;

    //关卡
    public static String ADJUST_barrier_level;
    public static String ADJUST_impel_down;
    public static String ADJUST_level_27;
    public static String ADJUST_level_30;

    //第一次充值
    public static String ADJUST_First_recharge_1;
    /**
     * This is a separate field from ADJUST_First_recharge_1, and each must be assigned on its own.
     */
    public static String ADJUST_First_recharge;


    //资源加载

    public static String ADJUST_pull_version;
    public static String ADJUST_start_cdn;
    public static String ADJUST_cdn_5;
    public static String ADJUST_cdn_30;
    public static String ADJUST_cdn_60;
    public static String ADJUST_cdn_failed;
    public static String ADJUST_cdn_finish;

    //start_game
    public static String ADJUST_start_game;

    //创建角色
    public static String ADJUST_create_role;

    //角色等级
    public static String ADJUST_role_Level;


}
