/*
 * Maps the internal event names used by callers to the Adjust event tokens kept in
 * AdjustEventConfig. Each constant holds its own name as its value. getStringKeyMap pairs every
 * one of the 36 constants with the AdjustEventConfig field of the same name.
 * AdjustEventImpl.addEvent looks an event up here and sends the result as the Adjust event token.
 */
package com.zalrovik.sdk;

import com.zalrovik.sdk.config.AdjustEventConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only constants and one static factory, with no state.
 */
public class AdjustName {
    /**
     * Keys are compared exactly, so callers must pass these strings with the same case. For
     * example, "ADJUST_role_Level" and "ADJUST_role_level" are different keys.
     */
    public static final String ADJUST_register = "ADJUST_register";
    public static final String ADJUST_First_recharge_1 = "ADJUST_First_recharge_1";
    public static final String ADJUST_start_game = "ADJUST_start_game";
    public static final String ADJUST_CALL_LOGIN_KEY = "ADJUST_CALL_LOGIN_KEY";
    public static final String ADJUST_tutorial_complete = "ADJUST_tutorial_complete";
    public static final String ADJUST_start_cdn = "ADJUST_start_cdn";
    public static final String ADJUST_role_Level = "ADJUST_role_Level";
    public static final String ADJUST_First_recharge = "ADJUST_First_recharge";
    public static final String ADJUST_user_retention = "ADJUST_user_retention";
    public static final String ADJUST_create_role = "ADJUST_create_role";
    public static final String ADJUST_consume_500 = "ADJUST_consume_500";
    public static final String ADJUST_consume_100 = "ADJUST_consume_100";
    public static final String ADJUST_consume_1000 = "ADJUST_consume_1000";
    public static final String ADJUST_chat = "ADJUST_chat";
    public static final String ADJUST_LOGIN_KEY = "ADJUST_LOGIN_KEY";
    public static final String ADJUST_PAY_KEY = "ADJUST_PAY_KEY";
    public static final String ADJUST_pull_version = "ADJUST_pull_version";
    public static final String ADJUST_barrier_level = "ADJUST_barrier_level";
    public static final String ADJUST_enter_game = "ADJUST_enter_game";
    public static final String ADJUST_active_50 = "ADJUST_active_50";
    public static final String ADJUST_active_100 = "ADJUST_active_100";
    public static final String ADJUST_3 = "ADJUST_3";
    public static final String ADJUST_2 = "ADJUST_2";
    public static final String ADJUST_Draw = "ADJUST_Draw";
    public static final String ADJUST_Draw_Campus = "ADJUST_Draw_Campus";
    public static final String ADJUST_physical_600 = "ADJUST_physical_600";
    public static final String ADJUST_Partner = "ADJUST_Partner";
    public static final String ADJUST_Resources_8 = "ADJUST_Resources_8";
    public static final String ADJUST_impel_down = "ADJUST_impel_down";
    public static final String ADJUST_level_27 = "ADJUST_level_27";
    public static final String ADJUST_level_30 = "ADJUST_level_30";

    /**
     * This group is declared apart from the rest but is mapped in getStringKeyMap like every other
     * constant.
     */
    public static final String ADJUST_cdn_failed = "ADJUST_cdn_failed";
    public static final String ADJUST_cdn_finish = "ADJUST_cdn_finish";
    public static final String ADJUST_cdn_60 = "ADJUST_cdn_60";
    public static final String ADJUST_cdn_5 = "ADJUST_cdn_5";
    public static final String ADJUST_cdn_30 = "ADJUST_cdn_30";


    /**
     * Builds a new HashMap on every call, so each caller gets its own copy that it may change
     * without affecting others, at the cost of 36 insertions per lookup. A name with no entry
     * returns null from get. To add an event, declare a constant here, add the token field to
     * AdjustEventConfig and add a put line below; a constant without a put line maps to nothing.
     */
    public static Map<String, String> getStringKeyMap(){
        Map<String, String> stringKeyMap = new HashMap<>();
        // HashMap keeps no insertion order, so the order of these lines carries no meaning.
        // Example: get("ADJUST_chat") returns AdjustEventConfig.ADJUST_chat.
        stringKeyMap.put(ADJUST_user_retention, AdjustEventConfig.ADJUST_user_retention);
        stringKeyMap.put(ADJUST_tutorial_complete, AdjustEventConfig.ADJUST_tutorial_complete);
        stringKeyMap.put(ADJUST_start_game, AdjustEventConfig.ADJUST_start_game);
        stringKeyMap.put(ADJUST_start_cdn, AdjustEventConfig.ADJUST_start_cdn);
        stringKeyMap.put(ADJUST_role_Level, AdjustEventConfig.ADJUST_role_Level);
        stringKeyMap.put(ADJUST_register, AdjustEventConfig.ADJUST_register);
        stringKeyMap.put(ADJUST_pull_version, AdjustEventConfig.ADJUST_pull_version);
        stringKeyMap.put(ADJUST_PAY_KEY, AdjustEventConfig.ADJUST_PAY_KEY);
        stringKeyMap.put(ADJUST_LOGIN_KEY, AdjustEventConfig.ADJUST_LOGIN_KEY);
        stringKeyMap.put(ADJUST_First_recharge, AdjustEventConfig.ADJUST_First_recharge);
        stringKeyMap.put(ADJUST_enter_game, AdjustEventConfig.ADJUST_enter_game);
        stringKeyMap.put(ADJUST_create_role, AdjustEventConfig.ADJUST_create_role);
        stringKeyMap.put(ADJUST_consume_500, AdjustEventConfig.ADJUST_consume_500);
        stringKeyMap.put(ADJUST_consume_1000, AdjustEventConfig.ADJUST_consume_1000);
        stringKeyMap.put(ADJUST_consume_100, AdjustEventConfig.ADJUST_consume_100);
        stringKeyMap.put(ADJUST_chat, AdjustEventConfig.ADJUST_chat);

        //下载补丁
        stringKeyMap.put(ADJUST_cdn_failed, AdjustEventConfig.ADJUST_cdn_failed);
        stringKeyMap.put(ADJUST_cdn_finish, AdjustEventConfig.ADJUST_cdn_finish);
        stringKeyMap.put(ADJUST_cdn_60, AdjustEventConfig.ADJUST_cdn_60);
        stringKeyMap.put(ADJUST_cdn_5, AdjustEventConfig.ADJUST_cdn_5);
        stringKeyMap.put(ADJUST_cdn_30, AdjustEventConfig.ADJUST_cdn_30);

        // Keys must stay distinct, because putting the same key twice keeps only the later token.
        stringKeyMap.put(ADJUST_CALL_LOGIN_KEY, AdjustEventConfig.ADJUST_CALL_LOGIN_KEY);
        stringKeyMap.put(ADJUST_barrier_level, AdjustEventConfig.ADJUST_barrier_level);
        stringKeyMap.put(ADJUST_active_50, AdjustEventConfig.ADJUST_active_50);
        stringKeyMap.put(ADJUST_active_100, AdjustEventConfig.ADJUST_active_100);
        stringKeyMap.put(ADJUST_First_recharge_1, AdjustEventConfig.ADJUST_First_recharge_1);

        stringKeyMap.put(ADJUST_2, AdjustEventConfig.ADJUST_2);
        stringKeyMap.put(ADJUST_3, AdjustEventConfig.ADJUST_3);
        stringKeyMap.put(ADJUST_Draw, AdjustEventConfig.ADJUST_Draw);
        stringKeyMap.put(ADJUST_Draw_Campus, AdjustEventConfig.ADJUST_Draw_Campus);
        stringKeyMap.put(ADJUST_physical_600, AdjustEventConfig.ADJUST_physical_600);
        stringKeyMap.put(ADJUST_Partner, AdjustEventConfig.ADJUST_Partner);
        stringKeyMap.put(ADJUST_Resources_8, AdjustEventConfig.ADJUST_Resources_8);
        stringKeyMap.put(ADJUST_impel_down, AdjustEventConfig.ADJUST_impel_down);
        stringKeyMap.put(ADJUST_level_27, AdjustEventConfig.ADJUST_level_27);
        stringKeyMap.put(ADJUST_level_30, AdjustEventConfig.ADJUST_level_30);
        // The returned map holds 36 entries, one for each constant above.
        return stringKeyMap;
    }

}
