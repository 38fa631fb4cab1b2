/*
 * Polls WifiManager once a second, up to eight times, until the current connection's SSID matches
 * the requested one. On a match it sets the connecting fragment's text, tells C05Activity the
 * connection succeeded, and queues a task that calls ReceiveVideoUdpThread.requestSPS five seconds
 * later. It then dismisses the fragment one second after the match. If no poll matches, it shows
 * the failure text and dismisses the fragment.
 */
package com.lanrinor.mkf.common;

import android.net.wifi.WifiManager;

import com.lanrinor.mkf.thread.ReceiveVideoUdpThread;
import com.lanrinor.mkf.view.C05Activity;
import com.lanrinor.mkf.view.WifiConnectingFragment;

import java.lang.ref.WeakReference;

public class WifiConnMonitor extends Thread {
    private WifiManager wifiManager;
    /**
     * A weak reference means this thread, which can run for several seconds, does not keep a
     * finished activity from being collected. It is checked for null before use.
     */
    private WeakReference<C05Activity> c05ActivityWeakReference;
    private String ssid;
    private WifiConnectingFragment wifiConnectingFragment;
    /**
     * Number of one-second polls. A failed attempt takes about nine seconds: eight sleeps plus one
     * more before dismissing.
     */
    private static final int connectTime = 8;


    public WifiConnMonitor(WifiManager wifiManager, C05Activity c05Activity, String ssid, WifiConnectingFragment wifiConnectingFragment) {
        this.wifiManager = wifiManager;
        this.c05ActivityWeakReference = new WeakReference<>(c05Activity);
        this.ssid = ssid;
        this.wifiConnectingFragment = wifiConnectingFragment;
    }

    @Override
    public void run() {
        for (int i = 0; i < connectTime; i++) {
            LogUtil.LOGI("连接wifi " + "ssid:" + wifiManager.getConnectionInfo().getSSID() + "   ssid:" + ssid);
            // getSSID returns the name wrapped in double quotes, so the bare ssid is quoted here
            // before a case-insensitive match.
            if (!wifiManager.getConnectionInfo().getSSID().equalsIgnoreCase("\"" + ssid + "\"")) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                LogUtil.LOGI("获取sps ssss  bbbbbbb");
                wifiConnectingFragment.setText("连接成功");
                if (c05ActivityWeakReference.get() != null) {
                    c05ActivityWeakReference.get().setWifiConnectionSuccessful();
                }
                // The SPS request waits five seconds inside its own pooled task, so this loop can
                // dismiss the fragment without waiting for it.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(5000);
                            LogUtil.LOGI("获取sps ssss");
                            ReceiveVideoUdpThread.requestSPS();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }
                };
                ThreadPool.threadPool.submit(thread);
                try {
                    // Keeps the success text visible for one second before dismissing. The break
                    // then stops polling.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                wifiConnectingFragment.dismiss();
                break;
            }
            // This point is reached only when every poll missed, because a match breaks out first.
            // The last miss has already slept a second, and the failure text then shows for one
            // more.
            if (i == connectTime - 1) {
                LogUtil.LOGI("连接 设置连接失败...");
                wifiConnectingFragment.setText("连接失败");
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                wifiConnectingFragment.dismiss();
            }
        }
    }
}
