/*
 * Mutable carrier for a purchase that is reported again. Every field starts null and is filled by
 * its setter with no checks, so a reader must expect null for any field that was not set.
 */
package com.zalrovik.sdk.bean;

/**
 * The fields of a "repay" event: who paid, for which role and server, and the purchase's
 * signature and original JSON.
 */
public class RepayBean {

    private String userID;
    private String roleID;
    /**
     * The package name travels with the event instead of being looked up, so whoever fills the
     * bean decides which app it names.
     */
    private String packageName;
    private String serverCode;
    private String signature;
    private String originalJson;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getServerCode() {
        return serverCode;
    }

    public void setServerCode(String serverCode) {
        this.serverCode = serverCode;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }
}
