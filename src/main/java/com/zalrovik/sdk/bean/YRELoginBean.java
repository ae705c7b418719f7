/*
 * Immutable login result whose getters use other names than the fields, so getUid returns passport
 * and getScd returns sitecode.
 */
package com.zalrovik.sdk.bean;

/**
 * The login result handed to the game: passport (the user id), t, site code and ck.
 */
public class YRELoginBean {

    private final String passport;
    private final String t;
    private final String sitecode;
    private final String ck;

    /**
     * Values are stored as given, with no null or empty checks.
     */
    public YRELoginBean(String passport, String t, String sitecode, String ck) {
        this.passport = passport;
        this.t = t;
        this.sitecode = sitecode;
        this.ck = ck;
    }

    public String getUid() {
        return passport;
    }

    public String getT() {
        return t;
    }

    public String getScd() {
        return sitecode;
    }

    public String getCk() {
        return ck;
    }
}
