/*
 * Passes Bluetooth LE setup and scan requests straight to the view, which does the actual work.
 * onDestory drops the view, so initBle and scanDevices are meant to be called before it.
 */
package com.lanrinor.mkf.presenter;

import com.lanrinor.mkf.interfaces.ScanDevices.ScanDevicesPresenter;
import com.lanrinor.mkf.interfaces.ScanDevices.ScanDevicesView;

public class ScanDevicesPresenterImpl implements ScanDevicesPresenter {

    private ScanDevicesView scanDevicesView;

    public ScanDevicesPresenterImpl(ScanDevicesView scanDevicesView) {
        this.scanDevicesView = scanDevicesView;
    }

    @Override
    public void initBle() {
        scanDevicesView.initBleAdapter();
    }

    @Override
    public void onDestory() {
        if (scanDevicesView != null) {
            scanDevicesView = null;
        }
    }

    @Override
    public void scanDevices(boolean enable) {
        scanDevicesView.scanDevices(enable);
    }
}
