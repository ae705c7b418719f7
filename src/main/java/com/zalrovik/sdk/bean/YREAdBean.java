/*
 * Process-wide holder for the two advertising ids, kept in static fields so any code can read them
 * without an instance.
 */
package com.zalrovik.sdk.bean;

/**
 * The device's advertising ids: googleAdId (advertising id, else ANDROID_ID) and Adjust's adid.
 * Both are "" until set; a null advertising id (none found) is kept as "".
 */
public class YREAdBean {

    private static String googleAdId = "";
    private static String adid = "";

    public static String getGoogleAdId() {
        return googleAdId;
    }

    public static void setGoogleAdId(String googleAdId) {
        YREAdBean.googleAdId = googleAdId == null ? "" : googleAdId;
    }

    public static String getAdid() {
        return adid;
    }

    /**
     * Unlike setGoogleAdId, this stores null as given, so getAdid can return null.
     */
    public static void setAdid(String adid) {
        YREAdBean.adid = adid;
    }
}
