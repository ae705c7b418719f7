// Stand-in for Google Play services base (com.google.android.gms:play-services-basement): the status of an API call.
package com.google.android.gms.common.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable, as the real one is, so a sign-in result intent can carry it under
 * "googleSignInStatus".
 */
public final class Status implements Parcelable {

    public static final Status RESULT_SUCCESS = new Status(0);
    public static final Status RESULT_INTERNAL_ERROR = new Status(8);

    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode) {
        this(statusCode, null);
    }

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }

    /** Same shape as the real one: "Status{statusCode=SIGN_IN_REQUIRED, resolution=null}". */
    @Override
    public String toString() {
        // The resolution is always printed as null because no PendingIntent is held here; a real
        // Status can carry one.
        return "Status{statusCode=" + (statusMessage != null ? statusMessage : codeName(statusCode)) + ", resolution=null}";
    }

    private static String codeName(int code) {
        switch (code) {
            case -1: return "SUCCESS_CACHE";
            case 0: return "SUCCESS";
            case 4: return "SIGN_IN_REQUIRED";
            case 7: return "NETWORK_ERROR";
            case 8: return "INTERNAL_ERROR";
            case 10: return "DEVELOPER_ERROR";
            case 13: return "ERROR";
            case 14: return "INTERRUPTED";
            case 15: return "TIMEOUT";
            case 16: return "CANCELED";
            case 17: return "API_NOT_CONNECTED";
            // Some codes that the real CommonStatusCodes names fall through to here and print as
            // unknown.
            default: return "unknown status code: " + code;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(statusCode);
        dest.writeString(statusMessage);
    }

    public static final Creator<Status> CREATOR = new Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel in) {
            return new Status(in.readInt(), in.readString());
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };
}
