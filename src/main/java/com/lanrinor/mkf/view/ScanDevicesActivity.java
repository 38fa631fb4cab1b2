/*
 * Lists the Bluetooth LE devices seen while the screen is in the foreground and returns the one
 * the user picks. The activity creates a presenter with itself as the view in onCreate and asks it
 * to initialise BLE. initBleAdapter wires the list and gets the system Bluetooth adapter. The
 * lifecycle then asks the presenter to scan on resume and to stop on pause. scanDevices starts and
 * stops one scan with the shared scanCallback. The callback appends each new device to devices and
 * its label to listAdapter in the same step, so a list position is also an index into devices.
 */
package com.lanrinor.mkf.view;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.lanrinor.mkf.R;
import com.lanrinor.mkf.base.BaseActivity;
import com.lanrinor.mkf.interfaces.ScanDevices.ScanDevicesPresenter;
import com.lanrinor.mkf.interfaces.ScanDevices.ScanDevicesView;
import com.lanrinor.mkf.presenter.ScanDevicesPresenterImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the BLE devices found while the screen is shown. Picking one returns RESULT_OK with its
 * address in EXTRAS_DEVICE_ADDRESS.
 */
public class ScanDevicesActivity extends BaseActivity implements ScanDevicesView, AdapterView.OnItemClickListener {
    /**
     * Key under which onItemClick puts the chosen device's address in the result Intent.
     */
    public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";

    private ScanDevicesPresenter presenter;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Devices in the order they were first reported; entry i is row i of listAdapter. contains
     * relies on BluetoothDevice equality, which compares addresses, so one device is listed once
     * however often it is reported.
     */
    private final List<BluetoothDevice> devices = new ArrayList<>();
    private ArrayAdapter<String> listAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_scan_devices;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter gets this activity as its view before initBle is called on it.
        presenter = new ScanDevicesPresenterImpl(this);
        presenter.initBle();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scanning is asked for on every resume, so a scan skipped because Bluetooth was off is
        // tried again when the screen comes back.
        presenter.scanDevices(true);
    }

    @Override
    protected void onPause() {
        // Stopped before super.onPause so no results arrive while the screen is in the background.
        presenter.scanDevices(false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        presenter.onDestory();
        super.onDestroy();
    }

    @Override
    public void initBleAdapter() {
        // listAdapter must exist before a scan starts, because the callback adds rows to it.
        listAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView lv_devices = findViewById(R.id.lv_devices);
        lv_devices.setAdapter(listAdapter);
        lv_devices.setOnItemClickListener(this);
        bluetoothAdapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
        // Asks the user to switch Bluetooth on; the scan starts when this screen resumes.
        if (!bluetoothAdapter.isEnabled()) {
            startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        }
    }

    @Override
    public void scanDevices(boolean isScanning) {
        // There is no scanner while Bluetooth is off.
        BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
        // Stopping also returns here when the scanner is missing, so nothing is stopped in that
        // case.
        if (scanner == null) {
            return;
        }
        if (isScanning) {
            // startScan and stopScan must get the same callback instance; stopScan finds the scan
            // by it.
            scanner.startScan(scanCallback);
        } else {
            scanner.stopScan(scanCallback);
        }
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            // Only the first report of a device adds a row. A device without a name shows as
            // "null" followed by its address, because of string concatenation.
            if (!devices.contains(device)) {
                devices.add(device);
                listAdapter.add(device.getName() + "\n" + device.getAddress());
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes devices directly, which holds because rows and devices are always
        // appended together in the callback.
        setResult(RESULT_OK, new Intent().putExtra(EXTRAS_DEVICE_ADDRESS, devices.get(position).getAddress()));
        finish();
    }
}
