// Stand-in for the Adjust SDK (com.adjust.sdk:adjust-android 5.x): listener for tracked sessions.
package com.adjust.sdk;

public interface OnSessionTrackingSucceededListener {
    void onSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccessResponseData);
}
