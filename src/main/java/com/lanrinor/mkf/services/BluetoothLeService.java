/*
 * Keeps a single GATT connection for the C01 screen and relays it through broadcasts. connect
 * closes any earlier link and starts a new one; the callback thread then discovers services,
 * enables notifications on the serial characteristic and only then stores it and announces
 * connected. write sends through that stored characteristic, and a disconnect on the callback
 * thread clears it and announces disconnected, so characteristic doubles as the connected flag.
 */
package com.lanrinor.mkf.services;

import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.UUID;

/**
 * Bound service holding one GATT link to the C01 drone. It uses the common BLE serial service
 * FFE0 with characteristic FFE1 (write, notify), and broadcasts connected once that characteristic
 * is ready, disconnected, and each notification's bytes as data.
 */
public class BluetoothLeService extends Service {
    public static final String ACTION_GATT_CONNECTED = "com.lanrinor.mkf.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.lanrinor.mkf.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_DATA_AVAILABLE = "com.lanrinor.mkf.ACTION_DATA_AVAILABLE";
    public static final String EXTRA_DATA = "com.lanrinor.mkf.EXTRA_DATA";
    public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /**
     * The standard Client Characteristic Configuration descriptor, written to ask the peripheral
     * itself to send notifications.
     */
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic characteristic;
    /**
     * Local binder: clients in this process call getService to reach the instance directly.
     */
    private final LocalBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        close();
        super.onDestroy();
    }

    /** Drops any earlier link and connects to the device with this address. */
    public boolean connect(String address) {
        close();
        BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        // autoConnect false asks for a direct connection attempt; getRemoteDevice throws
        // IllegalArgumentException for a malformed address.
        gatt = manager.getAdapter().getRemoteDevice(address).connectGatt(this, false, gattCallback);
        return gatt != null;
    }

    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    public boolean isConnected() {
        // True only between onServicesDiscovered storing the characteristic and close clearing it.
        return characteristic != null;
    }

    /** Writes the bytes to the drone; false while not connected or while the last write is pending. */
    public boolean write(byte[] data) {
        // Copies of the fields, since the GATT callback thread may null them between the check and
        // the write.
        BluetoothGatt g = gatt;
        BluetoothGattCharacteristic c = characteristic;
        if (g == null || c == null) {
            return false;
        }
        c.setValue(data);
        return g.writeCharacteristic(c);
    }

    /**
     * Clears characteristic first, so isConnected and write stop reporting a link before the GATT
     * object is released.
     */
    private void close() {
        characteristic = null;
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
    }

    private void broadcast(String action, byte[] data) {
        Intent intent = new Intent(action);
        if (data != null) {
            intent.putExtra(EXTRA_DATA, data);
        }
        sendBroadcast(intent);
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Connected at the link layer only; the characteristic is looked up once discovery
                // finishes.
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                close();
                broadcast(ACTION_GATT_DISCONNECTED, null);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(SERVICE_UUID);
            if (service == null || service.getCharacteristic(CHARACTERISTIC_UUID) == null) {
                // A device without the serial service is dropped; the resulting STATE_DISCONNECTED
                // reaches the close and broadcast above.
                g.disconnect();
                return;
            }
            BluetoothGattCharacteristic c = service.getCharacteristic(CHARACTERISTIC_UUID);
            // setCharacteristicNotification only routes notifications to this callback locally;
            // the descriptor write turns them on at the drone.
            g.setCharacteristicNotification(c, true);
            BluetoothGattDescriptor descriptor = c.getDescriptor(CLIENT_CONFIG_UUID);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                g.writeDescriptor(descriptor);
            }
            characteristic = c;
            // Announced while the descriptor write may still be pending, so a write issued right
            // after can return false; the C01 timer simply retries on its next tick.
            broadcast(ACTION_GATT_CONNECTED, null);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            // Each notification becomes one broadcast carrying its value bytes.
            broadcast(ACTION_DATA_AVAILABLE, c.getValue());
        }
    };
}
