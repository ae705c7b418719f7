// Stand-in for the Adjust SDK (com.adjust.sdk:adjust-android 5.x): listener for the attribution answer.
package com.adjust.sdk;

public interface OnAttributionReadListener {
    void onAttributionRead(AdjustAttribution attribution);
}
