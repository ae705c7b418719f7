/*
 * Static helpers read device, app, carrier and time-zone details and return them as strings, JSON
 * text or numbers. Each helper stands alone and hides failures behind a fixed fallback: "Unknown"
 * for device and carrier fields, "{}" for JSON, 0 for version codes and "CST" for unmapped time
 * zones. The JSON builders assemble the small Build getters and stored values into compact
 * objects.
 */
package com.zalrovik.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.zalrovik.sdk.SharedPreferencesSingleton;
import com.zalrovik.sdk.bean.YREAdBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class DeviceInfoUtil {

  /**
   * Maps time-zone IDs to the abbreviations getTimezoneAbbreviation returns; it is filled once in
   * the static block and only read afterwards, and several zones share one value, such as ICT.
   */
  private static final Map<String, String> TIMEZONE_ABBREVIATION_MAP = new HashMap<>();

  static {
    TIMEZONE_ABBREVIATION_MAP.put("Asia/Brunei", "BNT");
    TIMEZONE_ABBREVIATION_MAP.put("Asia/Phnom_Penh", "ICT");
    TIMEZONE_ABBREVIATION_MAP.put("Asia/Jakarta", "WIB");
    TIMEZONE_ABBREVIATION_MAP.put("Asia/Makassar", "WITA");
    TIMEZONE_ABBREVIATION_MAP.put("Asia/Jayapura", "WIT");
    TIMEZONE_ABBREVIATION_MAP.put("Asia/Vientiane", "ICT");
    TIMEZONE_ABBREVIATION_MAP.put("Asia/Kuala_Lumpur", "MYT");
    TIMEZONE_ABBREVIATION_MAP.put("Asia/Kuching", "MYT");
    TIMEZONE_ABBREVIATION_MAP.put("Asia/Yangon", "MMT");
    TIMEZONE_ABBREVIATION_MAP.put("Asia/Manila", "PHT");
    TIMEZONE_ABBREVIATION_MAP.put("Asia/Singapore", "SGT");
    TIMEZONE_ABBREVIATION_MAP.put("Asia/Bangkok", "ICT");
    TIMEZONE_ABBREVIATION_MAP.put("Asia/Dili", "TLT");
    TIMEZONE_ABBREVIATION_MAP.put("Asia/Ho_Chi_Minh", "ICT");
    TIMEZONE_ABBREVIATION_MAP.put("Asia/Tokyo", "JST");
    TIMEZONE_ABBREVIATION_MAP.put("Asia/Seoul", "KST");
    TIMEZONE_ABBREVIATION_MAP.put("Asia/Shanghai", "CST");
  }

  /**
   * Builds an object with keys "Device", "model" and "osVersion" from the getters below, each
   * already defaulted to "Unknown"; any JSON error yields "{}".
   */
  public static String getDeviceInfoJson() {
    try {
      JSONObject json = new JSONObject();
      json.put("Device", getManufacturer());
      json.put("model", getModel());
      json.put("osVersion", getOsVersion());
      return json.toString();
    } catch (Exception e) {
      e.printStackTrace();
      return "{}";
    }
  }

  /**
   * 获取制造商
   */
  public static String getManufacturer() {
    return Build.MANUFACTURER != null ? Build.MANUFACTURER : "Unknown";
  }

  public static String getSdkExt(Context context) {
    try {
      // The stored "FBID" defaults to an empty string, so the fb_app_uid field is present but
      // empty when nothing was saved.
      String fbid= SharedPreferencesSingleton.getInstance(context).getString("FBID","");
      LogUtils.logInfo("============================fbid:"+fbid);
      JSONObject json = new JSONObject();
      json.put("aaid", YREAdBean.getGoogleAdId());
      json.put("fb_app_uid", fbid);
      return json.toString();
    } catch (Exception e) {
      Log.e("SdkExt", "Error creating JSON: " + e.getMessage());
      e.printStackTrace();
      return "{}";
    }
  }

  /**
   * 获取设备型号
   */
  public static String getModel() {
    // Spaces become underscores, so a model "ABC 12" is returned as "ABC_12"; every other
    // character is kept.
    String model = Build.MODEL != null ? Build.MODEL : "Unknown";
    // 替换空格为下划线
    return model.replace(" ", "_");
  }

  /**
   * 获取系统版本
   */
  public static String getOsVersion() {
    return Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE : "Unknown";
  }




  /**
   * Reads the int versionCode of any installed package; a package that is not found is logged and
   * gives 0.
   */
  public static int getVersionCode(Context context, String pkgName) {
    try {
      PackageInfo info = context.getPackageManager().getPackageInfo(pkgName, 0);
      return info.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    return 0;
  }


  public static long getLongVersionCode(Context context) {
    // Below API 28 the long version code cannot be read, so the int code from getVersionCode is
    // widened; from API 28 on the full long code is read, and a package that is not found gives
    // 0L.
    if(Build.VERSION.SDK_INT<Build.VERSION_CODES.P){
      return getVersionCode(context);
    }else{
      try {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        return info.getLongVersionCode();
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
      return 0L;
    }
  }


  public static int getVersionCode(Context context) {
    return getVersionCode(context, context.getPackageName());
  }

  public static String getCarrier(Context context) {

    // A null context, a SIM not in the READY state or a missing TelephonyManager all return
    // "Unknown" without reading any operator name.
    if (context == null) {
      Log.e("DeviceInfoUtil", "Context is null");
      return "Unknown";
    }

    try {
      TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      if (tm != null) {
        int simState = tm.getSimState();
        if (simState != TelephonyManager.SIM_STATE_READY) {
          Log.w("DeviceInfoUtil", "SIM card not ready, state: " + simState);
          return "Unknown";
        }

        // Names are tried in order and the first non-empty one wins: network operator, then SIM
        // operator, then on API 29 and above the carrier name of a subscription.
        String networkOperator = tm.getNetworkOperatorName();
        if (!TextUtils.isEmpty(networkOperator)) {
          Log.d("DeviceInfoUtil", "Network operator: " + networkOperator);
          return networkOperator;
        }

        String simOperator = tm.getSimOperatorName();
        if (!TextUtils.isEmpty(simOperator)) {
          Log.d("DeviceInfoUtil", "SIM operator: " + simOperator);
          return simOperator;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          SubscriptionManager subscriptionManager =
              (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
          if (subscriptionManager != null) {
            List<SubscriptionInfo> subscriptionInfoList =
                subscriptionManager.getActiveSubscriptionInfoList();
            // Only element 0 of the active subscription list is consulted; an empty or null list
            // falls through to "Unknown".
            if (subscriptionInfoList != null && !subscriptionInfoList.isEmpty()) {
              String carrier =
                  subscriptionInfoList.get(0).getCarrierName().toString();
              if (!TextUtils.isEmpty(carrier)) {
                Log.d("DeviceInfoUtil", "Subscription carrier: " + carrier);
                return carrier;
              }
            } else {
              Log.w("DeviceInfoUtil", "No active subscriptions found");
            }
          } else {
            Log.w("DeviceInfoUtil", "SubscriptionManager is null");
          }
        }

        Log.w("DeviceInfoUtil", "No operator name available");
        return "Unknown";
      } else {
        Log.e("DeviceInfoUtil", "TelephonyManager is null");
        return "Unknown";
      }
    } catch (SecurityException e) {
      Log.e("DeviceInfoUtil", "SecurityException in getCarrier: " + e.getMessage());
      e.printStackTrace();
      return "Unknown";
    } catch (Exception e) {
      Log.e("DeviceInfoUtil", "Unexpected error in getCarrier: " + e.getMessage());
      e.printStackTrace();
      return "Unknown";
    }
  }

  public static String getTimezoneAbbreviation() {
    // Looks up the default zone's ID, so "Asia/Tokyo" gives "JST", while an unmapped ID such as
    // "Europe/Paris" falls through to "CST".
    String timezoneId = TimeZone.getDefault().getID();
    String abbreviation = TIMEZONE_ABBREVIATION_MAP.get(timezoneId);
    if (abbreviation != null) {
      return abbreviation;
    }
    return "CST";
  }

  public static String getDeviceTimezone() {
    // Returns the raw ID, for example "Asia/Shanghai", rather than an abbreviation.
    return TimeZone.getDefault().getID();
  }
}
