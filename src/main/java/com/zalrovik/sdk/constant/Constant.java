/*
 * Fixed string keys for role and server fields, plus failure and repay labels; each value is the
 * lowercase of its constant name.
 */
package com.zalrovik.sdk.constant;

public class Constant {

    public static final String PASSPORT ="passport";
    public static final String ROLENAME= "rolename";
    public static final String ROLEID= "roleid";
    public static final String ROLELEVEL= "rolelevel";
    public static final String SERVERCODE= "servercode";
    public static final String SERVERNAME= "servername";
    /**
     * As compile-time constants these are inlined into the code that uses them, so a changed value
     * takes effect there only after that code is recompiled.
     */
    public static final String APPERROR= "apperror";
    public static final String INITFAIL= "initfail";
    public static final String CREATEORDERFAIL= "createorderfail";
    public static final String PAYCALLBACKFAIL= "paycallbackfail";
    public static final String LOGINFAIL= "loginfail";
    public static final String REPAY= "repay";
}
