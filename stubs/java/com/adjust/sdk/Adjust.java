// Stand-in for the Adjust SDK (com.adjust.sdk:adjust-android 5.x): logs and keeps what it would send; the service's answers are local.
package com.adjust.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * trackEvent records an event only after initSdk and only when its token is set and 6 characters
 * long, as the service accepts it; other events are logged as dropped. The Adjust service is not
 * here: getAdid answers null and getAttribution answers an organic attribution, both posted to the
 * main looper as the real SDK answers on the main thread.
 */
public final class Adjust {

    private static final String TAG = "Adjust";

    private static volatile AdjustConfig config;
    private static final List<AdjustEvent> tracked = new ArrayList<>();

    private Adjust() {
    }

    /**
     * Keeps the config unchecked; the real initSdk rejects an invalid config, such as an app token
     * not 12 characters long.
     */
    public static void initSdk(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.i(TAG, "initSdk: appToken=" + adjustConfig.appToken + ", environment=" + adjustConfig.environment);
    }

    public static void trackEvent(AdjustEvent event) {
        if (config == null) {
            Log.e(TAG, "Adjust not initialized: initSdk must be called before trackEvent");
            return;
        }
        String token = event == null ? null : event.getEventToken();
        if (token == null || token.isEmpty()) {
            Log.e(TAG, "Missing Event Token");
            return;
        }
        if (token.length() != 6) {
            Log.e(TAG, "Malformed Event Token '" + token + "'");
            return;
        }
        Log.i(TAG, "Event tracked: " + event);
        synchronized (tracked) {
            tracked.add(event);
        }
    }

    public static void trackThirdPartySharing(AdjustThirdPartySharing thirdPartySharing) {
        Log.i(TAG, "Third-party sharing: enabled=" + thirdPartySharing.isEnabled
                + ", granular options=" + thirdPartySharing.granularOptions);
    }

    public static void getAdid(final OnAdidReadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdidRead(null);
            }
        });
    }

    public static void getAttribution(final OnAttributionReadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdjustAttribution attribution = new AdjustAttribution();
                attribution.trackerName = "Organic";
                attribution.network = "Organic";
                listener.onAttributionRead(attribution);
            }
        });
    }

    /**
     * Only logs; in the real SDK onResume drives session tracking.
     */
    public static void onResume() {
        Log.d(TAG, "onResume");
    }

    public static void onPause() {
        Log.d(TAG, "onPause");
    }

    /** Test hook: the events recorded by trackEvent, oldest first. */
    public static List<AdjustEvent> trackedEvents() {
        synchronized (tracked) {
            return new ArrayList<>(tracked);
        }
    }

    /** Test hook: forgets the recorded events (initSdk stays in effect). */
    public static void clearTrackedEvents() {
        synchronized (tracked) {
            tracked.clear();
        }
    }
}
