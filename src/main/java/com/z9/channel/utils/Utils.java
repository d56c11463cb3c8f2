/*
 * Two device helpers: one reports whether the active network is connected, the other returns the
 * hardware address of the first interface that reports one.
 */
package com.z9.channel.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class Utils {

    public static boolean isOnline(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both a missing connectivity service and the absence of an active network count as
        // offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The first network interface's MAC address, such as 00:11:22:aa:bb:cc, or null when none
     * can be read.
     */
    public static String getDeviceMacAddress() {
        try {
            // Interfaces with no address or an empty one are skipped, and the first with bytes
            // wins, in the order the system lists them.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() != 0) {
                        sb.append(':');
                    }
                    // Each byte is masked to 0–255 and printed as two lower-case hex digits, so
                    // byte -86 becomes aa.
                    sb.append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        // Also reached when no interface has an address or listing the interfaces throws.
        return null;
    }
}
