/*
 * Dialog that lists nearby Wi-Fi networks in a pull-to-refresh list. When its view is created, it
 * reads scan results through WifiHandle, drops entries with empty or repeated names, and shows
 * them through a WifiSearchAdapter that uses the host C05Activity's own WifiHandle. When the list
 * calls onRefresh, it waits two seconds, reloads and filters the results, and hands the new list
 * to the adapter. Tapping the root layout closes the dialog.
 */
package com.lanrinor.mkf.view;

import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.lanrinor.mkf.R;
import com.lanrinor.mkf.common.WifiHandle;
import com.lanrinor.mkf.common.WifiSearchAdapter;
import com.lanrinor.mkf.utils.OnItemClickListener;
import com.lanrinor.mkf.utils.PullRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class WifiFragment extends DialogFragment implements View.OnClickListener, OnItemClickListener, PullRecyclerView.RecyclerViewListener,PullRecyclerView.RecyclerViewScrollChange {

    private String title ="";
    private String content = "";
    private View root;

    private WifiHandle wifiHandle;
    private PullRecyclerView lv_wifi_search_list;
    private List<ScanResult> scanResults;

    private WifiSearchAdapter wifiSearchAdapter;
    private RelativeLayout rl_root;
    private ImageView update;

    public static boolean exit;

    /**
     * Anything passed here is replaced when the view is created, because init loads scanResults
     * from WifiHandle.
     */
    public void setData(List<ScanResult> scanResults) {
        this.scanResults = scanResults;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns a new list with one entry per SSID, keeping the first one in scan order. Entries
     * with an empty SSID are also removed from the passed list itself, and i steps back so the
     * element that shifts into slot i is still checked. Example: SSIDs A, empty, A, B leave the
     * input as A, A, B and return A, B. Each duplicate check scans the kept list, so the cost
     * grows with the square of the count.
     */
    private List<ScanResult> filterScanResults(List<ScanResult> results){
        List<ScanResult> scanResults = new ArrayList<>();
        for (int i = 0; i < results.size(); i++) {
            ScanResult scanResult = results.get(i);
            if (scanResult.SSID.length()==0){
                results.remove(i);
                i--;
                continue;
            }
            boolean containInList =false;
            if(scanResults.size()>0){
                for (ScanResult result : scanResults) {
                    String filterSSID = result.SSID;
                    if(filterSSID.equals(scanResult.SSID)){
                        containInList =true;
                        break;
                    }
                }
            }
            if(containInList) continue;

            scanResults.add(scanResult);
        }
            return scanResults;
    }

    private void init() {
        if (wifiHandle == null) {
            wifiHandle = new WifiHandle(getActivity());
        }
        // The fragment's own WifiHandle only loads scan results; the adapter gets the activity's
        // handle instead.
        scanResults = wifiHandle.getScanResultList();
        scanResults = filterScanResults(scanResults);
        lv_wifi_search_list = root.findViewById(R.id.lv_wifi_search_list);
        update = root.findViewById(R.id.lv_update_wifi);
        update.setOnClickListener(this);
        rl_root = root.findViewById(R.id.rl_root);
        // The host must be a C05Activity, since it is cast here and used as the adapter's context
        // and WifiHandle source; any other host fails with a cast error.
        C05Activity activity = (C05Activity) getActivity();
        // Loading more is off and pull-to-refresh is on, so onRefresh is the path that reloads the
        // list.
        lv_wifi_search_list.setLoadMore(false);
        lv_wifi_search_list.setRefresh(true);
        lv_wifi_search_list.setNoDateShow();
        lv_wifi_search_list.setAutoLoadMore(true);
        lv_wifi_search_list.setOnItemClickListener(this);
        lv_wifi_search_list.setRecyclerViewListener(this);
        lv_wifi_search_list.setScrollChangeListener(this);
        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        lv_wifi_search_list.setItemAnimator(defaultItemAnimator);
        wifiSearchAdapter = new WifiSearchAdapter(activity, scanResults, activity.getWifiHandle());
        lv_wifi_search_list.setAdapter(wifiSearchAdapter);
        DividerItemDecoration divider = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        lv_wifi_search_list.addItemDecoration(divider);
    }

    private void setListener() {
        rl_root.setOnClickListener(this);
    }


    @Override
    public void OnClick(int position) {

    }

    @Override
    public void OnLongClick(int position) {

    }

    @Override
    public void onClick(View v) {
        // A tap on rl_root dismisses the dialog; the update icon calls startRefresh on the list.
        switch (v.getId()) {
            case R.id.rl_root:
                dismiss();
                break;
            case R.id.lv_update_wifi:
                lv_wifi_search_list.startRefresh();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.wifi_serch_frag, container, false);
        init();
        setListener();
        return root;
    }


    // The handler is created but never kept, so no message ever reaches it
    {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == UPDATE_WIFI) {
                    if (scanResults.size() > 0) {
                        scanResults.clear();
                    }
                    if (wifiHandle == null) {
                         wifiHandle = new WifiHandle(getActivity());
                    }
                    scanResults =wifiHandle.getScanResultList();

                    lv_wifi_search_list.stopRefresh(true);
                    wifiSearchAdapter.notifyDataSetChanged();
                }
                super.handleMessage(msg);
            }
        };
    }
    private final int UPDATE_WIFI = 1;

    @Override
    public void onRefresh() {
        // Waits 2000 ms on a Handler for the current thread's looper before reloading. The old
        // list is cleared and replaced by a fresh, filtered scan. stopRefresh ends the refresh
        // state, then setScanResults and notifyDataSetChanged make the adapter draw the new list.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scanResults.size() > 0) {
                    scanResults.clear();
                }
                if (wifiHandle == null) {
                    wifiHandle = new WifiHandle(getActivity());
                }
                scanResults =wifiHandle.getScanResultList();
                scanResults = filterScanResults(scanResults);
                lv_wifi_search_list.stopRefresh(true);
                wifiSearchAdapter.setScanResults(scanResults);
                wifiSearchAdapter.notifyDataSetChanged();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onRecyclerViewScrollChange(View view, int scrollX, int scrollY) {

    }


}
