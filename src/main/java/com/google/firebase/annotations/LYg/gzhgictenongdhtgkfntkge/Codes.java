/*
 * Declares seven public compile-time int constants, CODE_1 through CODE_7, grouped in a final
 * class with no instance members.
 */
package com.google.firebase.annotations.LYg.gzhgictenongdhtgkfntkge;

public final class Codes {
    public static final int CODE_1 = -549872325;
    public static final int CODE_2 = 2142179829;
    public static final int CODE_3 = -468731922;
    public static final int CODE_4 = 2125865779;
    public static final int CODE_5 = 1933474273;
    public static final int CODE_6 = -1352776594;
    public static final int CODE_7 = 1471970058;
}
