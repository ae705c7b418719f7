// Stand-in for the Adjust SDK (com.adjust.sdk:adjust-android 5.x): listener for the adid answer.
package com.adjust.sdk;

public interface OnAdidReadListener {
    void onAdidRead(String adid);
}
