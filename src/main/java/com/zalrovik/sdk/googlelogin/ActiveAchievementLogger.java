/*
 * Tracks, per user ID, whether each of three cumulative-online-time milestones has already been
 * reported. Flags are kept in a private SharedPreferences file. When a milestone is reached,
 * checkAndLogAchievements logs it, sets its flag and increments a matching Play Games achievement
 * through the ZALROVIK singleton. The flags are written only if something new was unlocked.
 * clearAllAchievements deletes one user's three flags, so later checks for that user can report
 * them again.
 */
package com.zalrovik.sdk.googlelogin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.zalrovik.sdk.ZALROVIK;
import com.zalrovik.sdk.config.AppInfoConfig;
import com.zalrovik.sdk.utils.LogUtils;

/**
 * 工具类：用于记录和判断用户是否解锁过 2天/7天/14天 活跃成就
 * 使用 SharedPreferences 存储，防止重复解锁
 */
public class ActiveAchievementLogger {

    /**
     * Each key includes the uid, so different accounts on one device keep separate flags in this
     * file.
     */
    private static final String PREF_NAME = "user_active_achievements";

    // Key 格式: active_[天数]days_achieved_uid_[登录UID]
    // 成就解锁过之后持久化保存
    private static final String KEY_2DAYS = "active_2days_achieved_uid_%s";
    private static final String KEY_7DAYS = "active_7days_achieved_uid_%s";
    private static final String KEY_14DAYS = "active_14days_achieved_uid_%s";


    /**
     * 检查累计在线时长，并在首次达成相应里程碑时记录日志
     *
     * @param context   上下文
     * @param uid       登录用户的 UID / User ID
     * @param onlineHours     累计在线时长（单位：小时）
     */
    public static void checkAndLogAchievements(Context context, String uid, long onlineHours) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Used only in the summary log. For example, 170 hours gives 7 days and 2 remaining hours.
        long daysOnline = onlineHours / 24;
        long remainingHours = onlineHours % 24;

        boolean hasNewUnlock = false;


        String key2 = String.format(KEY_2DAYS, uid);
        // 检查2天成就 (累计在线 >= 48小时)
        if (onlineHours >= 48 && !prefs.getBoolean(key2, false)) {
            LogUtils.logInfo("[活跃成就] 恭喜达成 2天活跃用户！（累计在线 " + onlineHours + " 小时）");
            editor.putBoolean(key2, true);
            hasNewUnlock = true;
            // The context is cast to Activity, so callers must pass an Activity or this throws
            // ClassCastException. The increment step equals the milestone's day count.
            ZALROVIK.getInstance().increment((Activity) context, AppInfoConfig.Achievement_2_Day,2);
        }

        String key7 = String.format(KEY_7DAYS, uid);
        // 检查7天成就 (累计在线 >= 168小时)
        if (onlineHours >= 168 && !prefs.getBoolean(key7, false)) {
            LogUtils.logInfo("[活跃成就] 恭喜达成 7天活跃用户！（累计在线 " + onlineHours + " 小时）");
            editor.putBoolean(key7, true);
            hasNewUnlock = true;
            ZALROVIK.getInstance().increment((Activity) context, AppInfoConfig.Achievement_7_Day,7);
        }

        // 检查14天成就 (累计在线 >= 336小时)
        String key14 = String.format(KEY_14DAYS, uid);
        if (onlineHours >= 336 && !prefs.getBoolean(key14, false)) {
            LogUtils.logInfo("[活跃成就] 恭喜达成 14天活跃用户！（累计在线 " + onlineHours + " 小时）");
            editor.putBoolean(key14, true);
            hasNewUnlock = true;
            ZALROVIK.getInstance().increment((Activity) context, AppInfoConfig.Achievement_14_Day,14);
        }

        if (hasNewUnlock) {
            LogUtils.logInfo("当前累计在线时长：" + onlineHours + " 小时（约 " + daysOnline + " 天 " + remainingHours + " 小时）");
            // The increments above have already been requested before apply writes the flags in
            // the background.
            editor.apply();
        }
    }

    /**
     * 清除所有成就解锁记录
     */
    public static void clearAllAchievements(Context context, String uid) {
        // Only this uid's keys are removed, so other users' flags stay in the file.
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.remove(String.format(KEY_2DAYS, uid));
        editor.remove(String.format(KEY_7DAYS, uid));
        editor.remove(String.format(KEY_14DAYS, uid));
        editor.apply();
    }
}
