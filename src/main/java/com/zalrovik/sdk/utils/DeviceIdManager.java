/*
 * Produces one device identifier and caches it in private shared preferences: a non-empty cached
 * value is returned at once, otherwise a background fetch tries the Google Advertising ID and
 * falls back to the Android ID. The fetch runs on a shared single-thread executor, caches its
 * result, clears the in-progress flag, then hands the same value to the first caller and to every
 * callback queued while it ran. The flag and the queue are guarded by the instance's monitor.
 */
package com.zalrovik.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 设备ID管理器，用于提供和管理设备唯一标识符
 */
public class DeviceIdManager {
    private static final String TAG = "DeviceIdManager";
    private static final String SOURCE_ANDROID_ID = "android_id";
    private static final String SOURCE_RANDOM_UUID = "random_uuid";
    private static final String SOURCE_GOOGLE_AD_ID = "google_ad_id";
    private static final String PREF_NAME = "device_id_prefs";
    private static final String KEY_DEVICE_ID = "cached_device_id";
    private static final String KEY_ID_SOURCE = "device_id_source";
    /**
     * Static and single-threaded, so fetches never overlap and their callbacks run on this worker
     * rather than on the caller's thread.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    
    // 单例实例
    private static volatile DeviceIdManager instance;
    
    // 上下文
    private Context context;
    
    // 防止重复获取Google Advertising ID的标志
    private boolean isFetchingGoogleAdId = false;

    // 获取中到来的回调，获取结束后一并回调
    private final List<DeviceIdCallback> waitingListeners = new ArrayList<>();
    


    private DeviceIdManager(Context context) {
        // Stores the application context, so the long-lived singleton does not keep the calling
        // Activity alive.
        this.context = context.getApplicationContext();
    }
    
    /**
     * 获取单例实例
     */
    public static DeviceIdManager getInstance(Context context) {
        // Double-checked locking on the volatile field; only the first call's context is used, and
        // contexts passed later are ignored.
        if (instance == null) {
            synchronized (DeviceIdManager.class) {
                if (instance == null) {
                    instance = new DeviceIdManager(context);
                }
            }
        }
        return instance;
    }
    
    /**
     * 获取设备唯一标识
     * @param listener 获取结果回调
     */
    public void getDeviceId(DeviceIdCallback listener) {
        // 先尝试从缓存获取设备ID
        String cachedId = getCachedDeviceId();
        // getCachedDeviceId returns an empty string when nothing is stored, so only a real cached
        // value takes this path, and then the listener is answered synchronously on the caller's
        // thread.
        if (!TextUtils.isEmpty(cachedId)) {
            Log.d(TAG, "使用缓存的设备ID: " + cachedId);
            if (listener != null) {
                listener.onDeviceIdReceived(cachedId);
            }
            return;
        }

        // 优先尝试获取Google Advertising ID
        getGoogleAdvertisingIdFirst(listener);
    }
    
    /**
     * 优先获取Google Advertising ID
     */
    private synchronized void getGoogleAdvertisingIdFirst(DeviceIdCallback listener) {
        // 如果正在获取中，登记回调后返回
        if (isFetchingGoogleAdId) {
            // A request arriving mid-fetch is parked here and later gets the same result as the
            // first caller; a null listener is simply dropped.
            Log.d(TAG, "Google Advertising ID正在获取中，等待结果");
            if (listener != null) {
                waitingListeners.add(listener);
            }
            return;
        }
        
        // Set under the lock before the task is queued, so a caller arriving before the task even
        // starts still waits instead of starting a second fetch.
        isFetchingGoogleAdId = true;
        
        executor.execute(() -> {
            String deviceId = null;
            try {
                Log.d(TAG, "开始优先获取Google Advertising ID");
                // 1. 优先获取Advertising ID
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                
                // Every branch caches something: the advertising ID when isValidGoogleAdId accepts
                // it, otherwise the Android ID, which may itself be null, so listeners can receive
                // null.
                if (adInfo != null) {
                    String adId = adInfo.getId();
                    boolean limitTracking = adInfo.isLimitAdTrackingEnabled();
                    Log.d(TAG, "Google Advertising ID获取结果: " + adId + ", 限制广告跟踪: " + limitTracking);
                    // 只有当ID有效时才使用它
                    if (isValidGoogleAdId(adId)) {
                        deviceId = adId;
                        // 缓存设备ID
                        cacheDeviceId(deviceId);
                    } else {
                        // ID无效，降级获取ANDROID_ID
                        deviceId = getAndroidId();
                        cacheDeviceId(deviceId);
                    }
                } else {
                    deviceId = getAndroidId();
                    cacheDeviceId(deviceId);
                }
            } catch (Exception e) {
                // 发生错误时降级获取ANDROID_ID
                deviceId = getAndroidId();
                cacheDeviceId(deviceId);
                e.printStackTrace();
            }
            
            // 获取结束，清除标志，下次调用可重新获取
            List<DeviceIdCallback> waiting;
            // Inside the lambda, this is the DeviceIdManager, so this block shares the method's
            // lock; resetting the flag and snapshotting the queue happen together, and later
            // callers start a new fetch or hit the cache.
            synchronized (this) {
                isFetchingGoogleAdId = false;
                waiting = new ArrayList<>(waitingListeners);
                waitingListeners.clear();
            }
            // 回调在后台线程执行
            if (listener != null) {
                // Callbacks run outside the lock, so a slow callback does not stop new requests
                // from registering.
                listener.onDeviceIdReceived(deviceId);
            }
            for (DeviceIdCallback waiter : waiting) {
                waiter.onDeviceIdReceived(deviceId);
            }
        });
    }
    

    
    /**
     * 检查Google Advertising ID是否有效
     */
    private boolean isValidGoogleAdId(String adId) {
        // Accepts a non-empty ID unless it equals the all-zero UUID.
        return !TextUtils.isEmpty(adId) && !"00000000-0000-0000-0000-000000000000".equals(adId);
    }
    
    /**
     * 获取Android ID
     */
    @SuppressLint("HardwareIds")
    private String getAndroidId() {
        try {
            String androidId = Settings.Secure.getString(
                    context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // An empty value or the one fixed literal is rejected; those cases and a throwing
            // lookup all give null.
            if (!TextUtils.isEmpty(androidId) && !"9774d56d682e549c".equals(androidId)) {
                return androidId;
            }
        } catch (Exception e) {
            Log.e(TAG, "获取Android ID失败", e);
        }
        return null;
    }
    


    /**
     * 获取缓存的设备ID
     * @return 缓存的设备ID，如果没有则返回空字符串
     */
    public String getCachedDeviceId() {
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            return prefs.getString(KEY_DEVICE_ID, "");
        } catch (Exception e) {
            Log.e(TAG, "读取缓存设备ID失败", e);
            return "";
        }
    }
    
    /**
     * 缓存设备ID
     * @param deviceId 需要缓存的设备ID
     */
    private void cacheDeviceId(String deviceId) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            // apply updates the in-memory preferences immediately and writes to disk later, so the
            // next getCachedDeviceId already sees the new value.
            prefs.edit()
                 .putString(KEY_DEVICE_ID, deviceId)
                 .apply();
        } catch (Exception e) {
            Log.e(TAG, "缓存设备ID失败", e);
        }
    }
    
    /**
     * 设备ID获取回调接口
     */
    public interface DeviceIdCallback {
        /**
         * Called once per request that has a non-null listener, synchronously on a cache hit,
         * otherwise on the executor thread; the value may be null.
         */
        void onDeviceIdReceived(String deviceId);
    }
    
    /**
     * 广告ID获取监听器
     */
    public interface AdvertisingIdListener {
        /**
         * 获取广告ID成功
         * @param adId 广告ID
         * @param isLimitAdTrackingEnabled 是否启用广告跟踪限制
         */
        void onAdvertisingIdReceived(String adId, boolean isLimitAdTrackingEnabled);
        
        /**
         * 获取广告ID失败
         * @param error 错误信息
         */
        void onError(String error);
    }
}
