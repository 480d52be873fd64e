/*
 * Finds the device's first non-loopback IPv4 or IPv6 address by walking its network interfaces.
 */
package com.raldevo.utils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/** The device's own network address. */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /** First non-loopback address of the wanted family (IPv4 or IPv6), or "" when there is none. */
    public static String getIpAddress(boolean useIPv4) {
        try {
            // Goes through interfaces and their addresses in the order the system lists them; the
            // first match returns.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address.isLoopbackAddress()) continue;
                    String host = address.getHostAddress();
                    // Only IPv6 text contains a colon; dotted IPv4 text never does.
                    boolean isIPv4 = host.indexOf(':') < 0;
                    if (useIPv4 == isIPv4) {
                        int zone = host.indexOf('%');
                        // Strips an IPv6 zone suffix, so "fe80::1%wlan0" becomes "fe80::1".
                        return isIPv4 || zone < 0 ? host : host.substring(0, zone);
                    }
                }
            }
        } catch (SocketException e) {
            // After a failure, execution falls through to return the empty string.
            AppUtils.logError("ip address", e.toString());
        }
        return "";
    }
}
