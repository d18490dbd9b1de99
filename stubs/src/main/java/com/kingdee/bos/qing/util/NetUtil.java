package com.kingdee.bos.qing.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;

/**
 * Stand-in for Qing's NetUtil: this host's address. The local host's address unless it is a loopback one,
 * then the first IPv4 address of an interface that is up and not loopback; null when none can be read.
 */
public final class NetUtil {
    private NetUtil() {
    }

    public static String getLocalHostIp() {
        InetAddress local = null;
        try {
            local = InetAddress.getLocalHost();
            if (!local.isLoopbackAddress()) {
                return local.getHostAddress();
            }
        } catch (UnknownHostException e) {
            LogUtil.warn("cannot resolve the local host: " + e.getMessage());
        }
        try {
            for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nic.isUp() || nic.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nic.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            LogUtil.warn("cannot list the network interfaces: " + e.getMessage());
        }
        return local == null ? null : local.getHostAddress();
    }
}
