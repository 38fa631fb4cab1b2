// A stand-in for the C01 drone, a Bluetooth LE device these machines lack. It plays the peripheral
// through Robolectric's Bluetooth shadows, so it lives on the test class path, not in stubs/.
package com.lanrinor.mkf.drone;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Advertises as "Crazepony" and serves GATT service FFE0 with characteristic FFE1 (write, notify).
 * It reads the MultiWii serial frames ("$M<" len cmd payload XOR) the app writes: MSP_SET_RAW_RC
 * 200 sets the 8 channels (roll, pitch, yaw, throttle, AUX1..4), MSP_ACC_CALIBRATION 205 counts a
 * calibration, and MSP_ATTITUDE 108 / MSP_ANALOG 110 requests are answered by one notification
 * each ("$M>" frames) carrying the attitude and battery set in the public fields.
 */
public class C01Drone {
    public static final String ADDRESS = "C0:01:00:00:00:01";
    public static final String NAME = "Crazepony";
    private static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Reported: roll and pitch in 0.1 degree, heading in degrees, battery in 0.1 V. */
    public volatile int angX, angY, heading, vbat;
    /** Decoded from the last MSP_SET_RAW_RC: roll, pitch, yaw, throttle, AUX1..AUX4. */
    public volatile int[] rc;
    public volatile int calibrations, writes;
    public volatile boolean connected;

    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private BluetoothGatt gatt;

    /**
     * Switches the phone's Bluetooth on and starts advertising (Robolectric hands the advertisement
     * to every scan started from now on), then waits for the app's GATT connection.
     */
    public C01Drone(Context context) {
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
    }

    /** The drone drops the link (switched off, out of range). */
    public void powerOff() {
        shadowOf(gatt).notifyDisconnection(ADDRESS);
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(c);
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(c);
        final BluetoothGattCallback app = shadow.getGattCallback();
        // Sits between the phone's stack and the app to see what the app writes.
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                connected = newState == BluetoothProfile.STATE_CONNECTED;
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
                byte[] written = ch.getValue();
                app.onCharacteristicWrite(g, ch, status);
                received(written, app, g, ch);
                writes++;
            }
        });
        shadow.notifyConnection(ADDRESS);
    }

    private void received(byte[] b, BluetoothGattCallback app, BluetoothGatt g, BluetoothGattCharacteristic ch) {
        for (int i = 0; i + 6 <= b.length; ) {
            int len = b[i + 3] & 0xFF, cmd = b[i + 4] & 0xFF, crc = 0;
            if (b[i] != '$' || b[i + 1] != 'M' || b[i + 2] != '<' || i + 6 + len > b.length) {
                throw new AssertionError("not an MSP request at " + i);
            }
            for (int k = i + 3; k < i + 5 + len; k++) {
                crc ^= b[k];
            }
            if ((crc & 0xFF) != (b[i + 5 + len] & 0xFF)) {
                throw new AssertionError("bad checksum for command " + cmd);
            }
            if (cmd == 200) {
                int[] values = new int[len / 2];
                for (int k = 0; k < values.length; k++) {
                    values[k] = (b[i + 5 + 2 * k] & 0xFF) | (b[i + 6 + 2 * k] & 0xFF) << 8;
                }
                rc = values;
            } else if (cmd == 205) {
                calibrations++;
            } else if (cmd == 108) {
                notify(app, g, ch, reply(108, angX, angX >> 8, angY, angY >> 8, heading, heading >> 8));
            } else if (cmd == 110) {
                notify(app, g, ch, reply(110, vbat, 0, 0, 0, 0, 0, 0));
            }
            i += len + 6;
        }
    }

    private static byte[] reply(int cmd, int... payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('$');
        out.write('M');
        out.write('>');
        out.write(payload.length);
        out.write(cmd);
        int crc = payload.length ^ cmd;
        for (int p : payload) {
            out.write(p);
            crc ^= p & 0xFF;
        }
        out.write(crc);
        return out.toByteArray();
    }

    /** As the phone's stack does: the value is set on the characteristic, then the app is told. */
    private static void notify(BluetoothGattCallback app, BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value) {
        ch.setValue(value);
        app.onCharacteristicChanged(g, ch, value);
    }
}
