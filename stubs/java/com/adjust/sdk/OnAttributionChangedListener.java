// Stand-in for the Adjust SDK (com.adjust.sdk:adjust-android 5.x): listener for attribution changes.
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
