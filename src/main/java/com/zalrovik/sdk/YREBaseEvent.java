package com.zalrovik.sdk;

import android.app.Activity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustThirdPartySharing;
import com.zalrovik.sdk.utils.LogUtils;

/**
 * Base of the event library the Application supplies (BaseApplication.getBaseEventLib).
 * getInstance returns the first one made, which is the Application's: it is made in
 * Application.onCreate, before any activity can call the SDK, and the instances made later only
 * to read the ad id (ZALROVIK) do not replace it. It is set in the constructor because a subclass
 * may use getInstance while it is still being constructed.
 */
public abstract class YREBaseEvent {

    private static YREBaseEvent instance;

    protected YREBaseEvent() {
        if (instance == null) {
            instance = this;
        }
    }

    public static YREBaseEvent getInstance() {
        return instance;
    }

    void addEvent(String event, String action) {
        LogUtils.logInfo("addEvent event:" + event + " action:" + action);
    }

    void addEvent(String event) {
        LogUtils.logInfo("addEvent event:" + event);
    }

    /**
     * Passes the Digital Markets Act consent signal to Adjust as third-party sharing with the
     * google_dma options. The SDK asks the user for no consent, so it signals none given.
     */
    public void sendDMA() {
        AdjustThirdPartySharing thirdPartySharing = new AdjustThirdPartySharing(null);
        thirdPartySharing.addGranularOption("google_dma", "eea", "1");
        thirdPartySharing.addGranularOption("google_dma", "ad_personalization", "0");
        thirdPartySharing.addGranularOption("google_dma", "ad_user_data", "0");
        Adjust.trackThirdPartySharing(thirdPartySharing);
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
    }
}
