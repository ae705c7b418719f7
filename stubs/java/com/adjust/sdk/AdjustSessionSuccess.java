// Stand-in for the Adjust SDK (com.adjust.sdk:adjust-android 5.x): data of a session the service accepted.
package com.adjust.sdk;

public class AdjustSessionSuccess {
    public String adid;
}
