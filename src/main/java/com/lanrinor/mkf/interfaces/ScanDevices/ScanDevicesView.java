package com.lanrinor.mkf.interfaces.ScanDevices;

/**
 * View callbacks that report whether a scan is running and prepare the adapter.
 */
public interface ScanDevicesView {

    void scanDevices(boolean isScanning);

    void initBleAdapter();

}
