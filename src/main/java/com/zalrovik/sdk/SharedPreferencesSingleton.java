package com.zalrovik.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's one preferences file. getInstance looks the file up through the caller's context on
 * every call (Android keeps one cached instance per file), so the values always belong to the
 * running app. Saves use apply(): the value is readable at once and written to disk in the
 * background.
 */
public class SharedPreferencesSingleton {

    private static final String PREFS_NAME = "yre_sdk_prefs";
    private static SharedPreferencesSingleton instance;
    private SharedPreferences preferences;

    private SharedPreferencesSingleton() {
    }

    public static synchronized SharedPreferencesSingleton getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPreferencesSingleton();
        }
        instance.preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return instance;
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void saveString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void saveBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void saveInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
