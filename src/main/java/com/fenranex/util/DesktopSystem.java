package com.fenranex.util;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class DesktopSystem {

    /** The first hardware address in hex, else the host name: the same from run to run. */
    public static String getFixedId() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if (mac != null && mac.length > 0) {
                    return new BigInteger(1, mac).toString(16);
                }
            }
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception ex) {
            return "---";
        }
    }
}
