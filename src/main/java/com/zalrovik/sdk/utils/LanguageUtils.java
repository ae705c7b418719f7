/*
 * Picks the language code used by the SDK: builds whose YREHost.GC is neither of the two listed
 * values use the configured YREHost.LANG, and the rest map the system's first locale to a code.
 */
package com.zalrovik.sdk.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.LocaleList;

import com.zalrovik.sdk.SharedPreferencesSingleton;
import com.zalrovik.sdk.YREHost;

import java.util.Locale;

public class LanguageUtils {

    public static String getLanguageCode(Context context) {
        // 其他情况使用配置的语言
        if(!YREHost.GC.equals("LMHZEN") && !YREHost.GC.equals("FZHFGL")){
            return YREHost.LANG;
        }
        // Resources.getSystem reads the device-wide locale list, not an app-level override;
        // element 0 is the user's top preference.
        LocaleList localeList = Resources.getSystem().getConfiguration().getLocales();
        Locale userLocale = localeList.get(0);
        SharedPreferencesSingleton.getInstance(context).getBoolean("is_init", false);
        String userLanguage = userLocale.getLanguage();
        String country = userLocale.getCountry();
        // 按系统语言映射语言代码
        switch (userLanguage) {
            case "zh":
                // Chinese is split by country: zh-TW and zh-HK give "TW", while any other zh, such
                // as zh-CN, gives "ZH".
                return "TW".equals(country) || "HK".equals(country) ? "TW" : "ZH";
            case "vi":
                return "VN";
            case "th":
                return "TH";
            case "ru":
                return "RU";
            case "ko":
                return "KR";
            case "in":
                return "IN";
            case "fr":
                return "FR";
            case "es":
                return "ES";
            case "de":
                return "DE";
            case "tr":
                return "TR";
            case "pt":
                return "BR";
            // Unlisted languages, for example ja, fall back to "English", a full word unlike the
            // short codes above.
            default:
                return "English";
        }
    }



}
