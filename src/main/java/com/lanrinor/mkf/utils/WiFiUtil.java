package com.lanrinor.mkf.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WiFiUtil {
    /**
     * The WiFi's DHCP gateway, dotted: the drone that runs the network.
     */
    public static String getRouterIP(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifiManager.getDhcpInfo().gateway;
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }
}
