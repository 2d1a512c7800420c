/*
 * Works out where the router-side server is from the stored preferences. In remote mode it uses
 * the saved remote URL. In local mode it uses the saved local URL, or the Wi-Fi DHCP gateway when
 * that is empty. getServerUrl returns a full URL and getServerHost returns the part after "://".
 * Both fall back to getGatewayUrl, which turns the gateway's packed int into dotted text through
 * intToIp.
 */
package com.taltazo.manager.util;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;

public class RouterUrls {

    public static String getServerUrl(Context context) {
        String serverUrl;
        if (RouterPrefs.getRouterPrefs(context).getBoolean("isRemoteControl", false)) {
            serverUrl = RouterPrefs.getRouterPrefs(context).getString("remoteUrl", "");
        } else {
            serverUrl = RouterPrefs.getRouterPrefs(context).getString("localUrl", "");
            // With no saved local URL the DHCP gateway is used and given an http scheme.
            if (serverUrl.length() == 0) {
                serverUrl = "http://" + getGatewayUrl(context);
            }
        }
        return serverUrl;
    }

    public static String getServerHost(Context context) {
        String hostUrl;
        if (RouterPrefs.getRouterPrefs(context).getBoolean("isRemoteControl", false)) {
            String serverUrl = RouterPrefs.getRouterPrefs(context).getString("remoteUrl", "");
            hostUrl = serverUrl.length() == 0 ? serverUrl : serverUrl.substring(serverUrl.indexOf(":") + 3);
        } else {
            String serverUrl = RouterPrefs.getRouterPrefs(context).getString("localUrl", "");
            if (serverUrl.length() == 0) {
                // The gateway fallback has no scheme, so it is already a bare host.
                hostUrl = getGatewayUrl(context);
            } else {
                hostUrl = serverUrl.substring(serverUrl.indexOf(":") + 3);
            }
        }
        return hostUrl;
    }

    public static String getGatewayUrl(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo d = wifiManager.getDhcpInfo();
        return intToIp(d.gateway);
    }

    private static String intToIp(int ipInt) {
        String ipStr = "";
        try {
            InetAddress addr = Inet4Address.getByAddress(new byte[]{(byte) (ipInt & 0xff), (byte) ((ipInt & 0xff00) >> 8), (byte) ((ipInt & 0xff0000) >> 16), (byte) ((ipInt & 0xff000000) >> 24)});
            ipStr = addr.getHostAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ipStr;
    }
}
