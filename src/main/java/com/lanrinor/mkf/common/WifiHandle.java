package com.lanrinor.mkf.common;

import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi helper: state, scanning, saved networks and joining a network.
 */
public class WifiHandle {

    private static volatile WifiHandle wifiHandle;

    private final WifiManager wifiManager;

    public WifiHandle(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static WifiHandle getInstance(Context context) {
        if (wifiHandle == null) {
            synchronized (WifiHandle.class) {
                if (wifiHandle == null) {
                    wifiHandle = new WifiHandle(context);
                }
            }
        }
        return wifiHandle;
    }

    public WifiManager getWifiManager() {
        return wifiManager;
    }

    /** True when location is on (GPS or network), which Wi-Fi scanning needs. */
    public boolean isGpsOpen(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public boolean isWifiOpen() {
        return wifiManager.isWifiEnabled();
    }

    public void openWifi() {
        wifiManager.setWifiEnabled(true);
    }

    /**
     * Starts a new scan and returns a copy of the latest results, which the caller may change.
     * The new scan's results come with a later call.
     */
    public List<ScanResult> getScanResultList() {
        wifiManager.startScan();
        List<ScanResult> results = wifiManager.getScanResults();
        return results == null ? new ArrayList<ScanResult>() : new ArrayList<>(results);
    }

    /** The saved configuration for ssid, or null. */
    public WifiConfiguration WifiConfigIsExsits(String ssid) {
        List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        if (configurations != null) {
            for (WifiConfiguration configuration : configurations) {
                if (StringUtil.setSSID(ssid).equals(configuration.SSID)) {
                    return configuration;
                }
            }
        }
        return null;
    }

    /** Connects to a saved network. */
    public boolean enableNetworkExist(WifiConfiguration configuration) {
        return wifiManager.enableNetwork(configuration.networkId, true);
    }

    /**
     * Builds a configuration for ssid. type: 1 open, 2 WEP, 3 WPA/WPA2; an empty password makes
     * it open whatever the type.
     */
    public WifiConfiguration createWifiInfo(String ssid, String password, int type) {
        WifiConfiguration configuration = new WifiConfiguration();
        configuration.SSID = StringUtil.setSSID(ssid);
        if (type == 1 || password.length() == 0) {
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (type == 2) {
            configuration.wepKeys[0] = "\"" + password + "\"";
            configuration.wepTxKeyIndex = 0;
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else {
            configuration.preSharedKey = "\"" + password + "\"";
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        return configuration;
    }

    /** Adds the network and connects to it. */
    public boolean enableNetwork(WifiConfiguration configuration) {
        int networkId = wifiManager.addNetwork(configuration);
        return networkId != -1 && wifiManager.enableNetwork(networkId, true);
    }
}
