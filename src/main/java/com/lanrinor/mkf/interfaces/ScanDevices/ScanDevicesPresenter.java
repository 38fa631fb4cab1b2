package com.lanrinor.mkf.interfaces.ScanDevices;

/**
 * Presenter contract: start or stop a scan by flag, set up BLE, release on destroy.
 */
public interface ScanDevicesPresenter {
    void scanDevices(boolean enable);

    void initBle();

    void onDestory();
}
