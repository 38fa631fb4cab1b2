/*
 * Shows Wi-Fi scan results as a RecyclerView list of SSID rows and turns a tap on a row into a
 * connection attempt. A tap reads the SSID back from the row's text, then takes one of three
 * paths: it reports that the network is already connected, reuses a saved WifiConfiguration
 * through WifiHandle, or opens EnterPwdFragment to take a password. Each successful enable shows a
 * WifiConnectingFragment and hands a WifiConnMonitor for that SSID to the shared ThreadPool. The
 * list is held by reference and can be swapped with setScanResults.
 */
package com.lanrinor.mkf.common;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrinor.mkf.R;
import com.lanrinor.mkf.view.C05Activity;
import com.lanrinor.mkf.view.EnterPwdFragment;
import com.lanrinor.mkf.view.WifiConnectingFragment;

import java.util.List;

public class WifiSearchAdapter extends RecyclerView.Adapter<WifiSearchAdapter.WifiViewHolder> {
    /**
     * Held by reference, not copied; getItemCount and onBindViewHolder index into it directly, so
     * it must be non-null.
     */
    private List<ScanResult> scanResults;
    private C05Activity activity;
    private LayoutInflater inflater;
    private WifiHandle wifiHandle;

    public WifiSearchAdapter(C05Activity activity, List<ScanResult> scanResults, WifiHandle wifiHandle) {
        this.activity = activity;
        this.scanResults = scanResults;
        this.wifiHandle = wifiHandle;
        this.inflater = LayoutInflater.from(this.activity);
    }

    //返回item的总数
    @Override
    public int getItemCount() {
        return this.scanResults.size();
    }

    @Override
    public void onBindViewHolder(WifiSearchAdapter.WifiViewHolder holder, int position) {
        holder.ssidText.setText(scanResults.get(position).SSID);
        // The listener is set again on every bind and reads the SSID from the TextView at click
        // time, so a recycled row acts on the SSID it currently shows.
        setListener(holder.ssidText);
    }

    @NonNull
    @Override
    public WifiSearchAdapter.WifiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.wifi_search_item, parent, false);
        return new WifiSearchAdapter.WifiViewHolder(view);
    }

    public void setListener(TextView tv_wifi) {
        tv_wifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The displayed text, trimmed, is the value used for the saved-configuration
                // lookup, the connected check, the password prompt and the monitor.
                String ssid = tv_wifi.getText().toString().trim();
                WifiConfiguration wifiConfiguration = wifiHandle.WifiConfigIsExsits(ssid);
                // Connection info reports the SSID wrapped in double quotes, so the plain SSID is
                // quoted before a case-insensitive compare; for MyNet the test is against "MyNet"
                // with its quotes.
                if (wifiHandle.getWifiManager().getConnectionInfo().getSSID().equalsIgnoreCase("\"" + ssid + "\"")) {
                    Toast.makeText(activity, "WIFI已连接", Toast.LENGTH_SHORT).show();
                } else if (wifiConfiguration == null) {
                    //没有配置信息，进入 EnterPwdFragment 输入密码
                    openEnterPwdFragment(ssid, false, null);
                } else {
                    // The saved configuration is tried first; a password prompt that replaces it
                    // is only opened when enabling it fails.
                    boolean flagConnect = wifiHandle.enableNetworkExist(wifiConfiguration);
                    if (flagConnect) {
                        WifiConnectingFragment connectingFragment = new WifiConnectingFragment();
                        connectingFragment.setStyle(0, R.style.Translucent_Origin);
                        connectingFragment.show(activity.getSupportFragmentManager(), "fix_type");
                        WifiConnMonitor wifiConnMonitor = new WifiConnMonitor(wifiHandle.getWifiManager(), activity, ssid, connectingFragment);
                        ThreadPool.threadPool.submit(wifiConnMonitor);
                    } else {
                        //连接已存在的配置信息失败，进入 EnterPwdFragment
                        openEnterPwdFragment(ssid, true, wifiConfiguration);
                    }
                }
            }
        });
    }

    private void openEnterPwdFragment(String ssid, boolean flag, WifiConfiguration wifiConfiguration) {
        LogUtil.LOGI("连接..wifiConfiguration null");
        EnterPwdFragment enterPwdFragment = new EnterPwdFragment();
        enterPwdFragment.setConfirmHandler(new EnterPwdFragment.Handler() {
            @Override
            public void process() {
                // SSIDs containing GHOST or SMA get type 2 and all others get type 3; for example
                // GHOST-01 gives 2 and Home gives 3. The value only feeds createWifiInfo.
                int type = (ssid.contains("GHOST") || ssid.contains("SMA")) ? 2 : 3;
                boolean flagConnect = false;
                // When flag is true the saved configuration failed, so it is removed and the typed
                // password makes a new one in its place.
                if (flag) {
                    // flag is only true from the saved-configuration branch, where
                    // wifiConfiguration is non-null, so networkId can be read here.
                    wifiHandle.getWifiManager().removeNetwork(wifiConfiguration.networkId);
                }
                // The password is read when the confirm handler runs, not when the fragment is
                // created.
                WifiConfiguration configuration = wifiHandle.createWifiInfo(ssid, enterPwdFragment.tv_pwd.getText().toString().trim(), type);
                flagConnect = wifiHandle.enableNetwork(configuration);
                if (!flagConnect) {
                    Toast.makeText(activity, "连接失败", Toast.LENGTH_LONG).show();
                } else {
                    WifiConnectingFragment connectingFragment = new WifiConnectingFragment();
                    connectingFragment.setStyle(0, R.style.Translucent_Origin);
                    connectingFragment.show(activity.getSupportFragmentManager(), "fix_type");
                    WifiConnMonitor wifiConnMonitor = new WifiConnMonitor(wifiHandle.getWifiManager(), activity, ssid, connectingFragment);
                    ThreadPool.threadPool.submit(wifiConnMonitor);
                }
            }
        });
        enterPwdFragment.setStyle(0, R.style.Translucent_Origin);
        // The prompt and both connecting dialogs use the same tag, fix_type, on the activity's
        // fragment manager.
        enterPwdFragment.show(this.activity.getSupportFragmentManager(), "fix_type");
    }

    public void setScanResults(List<ScanResult> arrayList) {
        // Only swaps the reference; the caller must notify the adapter for the rows to refresh.
        this.scanResults = arrayList;
    }

    class WifiViewHolder extends RecyclerView.ViewHolder {
        TextView ssidText;

        public WifiViewHolder(View itemView) {
            super(itemView);
            ssidText = itemView.findViewById(R.id.tv_wifi_search_item);
        }
    }
}
