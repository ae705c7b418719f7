/*
 * Scans the device's network interfaces for an IPv4 address to report, with no state kept between
 * calls; the first match in enumeration order is returned.
 */
package com.zalrovik.sdk.utils;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class IPAddressUtils {

    /**
     * The device's own IPv4 address: the first one, not loopback, of any network interface; ""
     * when there is none or the interfaces cannot be read.
     */
    public static String getIPAddress(Context context) {
        // getNetworkInterfaces can return null when there are no interfaces, which makes
        // Collections.list throw; the catch turns that, like any other exception, into "".
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // Inet6Address entries are skipped, and the order the interfaces come back in
                    // decides which of several IPv4 addresses is returned.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logError("getIPAddress failed: " + e);
        }
        return "";
    }
}
