/*
 * Stand-in for Tencent HttpDNS (MSDKDnsResolver, a vendor jar that no registry serves). The real
 * SDK asks Tencent's HTTP DNS server; this one resolves the name with the system resolver, so no
 * fixed DNS-server address is ever called. getAddrByName answers "ipv4;ipv6" like the SDK, null when the
 * name does not resolve.
 */
package com.tencent.msdk.dns;

import java.net.Inet4Address;
import java.net.InetAddress;

public class MSDKDnsResolver {

    private static final MSDKDnsResolver INSTANCE = new MSDKDnsResolver();

    public static MSDKDnsResolver getInstance() {
        return INSTANCE;
    }

    public String getAddrByName(String domain) {
        try {
            for (InetAddress a : InetAddress.getAllByName(domain)) {
                if (a instanceof Inet4Address) {
                    return a.getHostAddress() + ";0";
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
