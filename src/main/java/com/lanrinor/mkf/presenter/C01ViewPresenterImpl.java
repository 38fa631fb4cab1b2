/*
 * Drives the C01 flight screen over Bluetooth LE. Button methods flip volatile flags on the UI
 * thread, and a Timer thread writes the bytes Protocol.control builds from those flags to the
 * bound BluetoothLeService every 100 ms. The service's broadcasts come back through bleReceiver,
 * either as telemetry for Protocol.receive or as link changes that reset the flags. sendContronl
 * starts the timer that onDestory cancels, alongside unbinding the service.
 */
package com.lanrinor.mkf.presenter;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lanrinor.mkf.R;
import com.lanrinor.mkf.common.Protocol;
import com.lanrinor.mkf.interfaces.C01.C01Presenter;
import com.lanrinor.mkf.interfaces.C01.C01View;
import com.lanrinor.mkf.services.BluetoothLeService;
import com.lanrinor.mkf.view.C01Activity;
import com.lanrinor.mkf.view.ScanDevicesActivity;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Presenter for the C01 screen. It binds BluetoothLeService, turns its broadcasts into view updates
 * and Protocol values, and every 100 ms writes the sticks and the mode toggles to the drone.
 */
public class C01ViewPresenterImpl implements C01Presenter {
    /**
     * Only a weak reference, so the presenter does not keep the activity alive; each use fetches
     * it again with get().
     */
    private WeakReference<C01Activity> c01ActivityWeakReference;
    private C01View view;
    private BluetoothLeService bleService;
    private Timer sendTimer;
    /**
     * Written by the button methods on the UI thread and read by the timer thread, hence volatile.
     */
    private volatile boolean armed, launched, headless, altHold, calibrate;

    public C01ViewPresenterImpl(C01Activity activity, C01View view) {
        c01ActivityWeakReference = new WeakReference<C01Activity>(activity);
        this.view = view;
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Set asynchronously after bindService; until then scanCallBack does nothing,
            // bleConnect opens the scan screen and the timer sends nothing.
            bleService = ((BluetoothLeService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bleService = null;
        }
    };

    private final BroadcastReceiver bleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Telemetry notifications: the view refreshes only when Protocol.receive accepts the
            // bytes.
            if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
                if (Protocol.receive(intent.getByteArrayExtra(BluetoothLeService.EXTRA_DATA))) {
                    view.updateLogData();
                }
                return;
            }
            // A new or lost link starts from disarmed, landed, both modes off.
            armed = launched = headless = altHold = calibrate = false;
            // The filter admits only connected and disconnected besides data, so this picks the
            // button text between those two.
            view.resetButtonValue(BluetoothLeService.ACTION_GATT_CONNECTED.equals(action) ? R.string.Disconnect : R.string.Connect);
        }
    };

    @Override
    public void startBleService() {
        C01Activity activity = c01ActivityWeakReference.get();
        activity.bindService(new Intent(activity, BluetoothLeService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void initData() {
        view.initData();
    }

    @Override
    public void sendContronl() {
        // Runs on the Timer's own thread with no initial delay and a 100 ms fixed-delay period.
        sendTimer = new Timer();
        sendTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Each field is read once, so the null check and the write see the same service,
                // and calibrate is cleared only when the packet just written carried it; after a
                // failed write the request rides the next tick 100 ms later.
                BluetoothLeService service = bleService;
                boolean cal = calibrate;
                if (service != null && service.write(Protocol.control(armed, headless, altHold, launched, cal)) && cal) {
                    calibrate = false;
                }
            }
        }, 0, 100);
    }

    @Override
    public void registerBordcast() {
        IntentFilter filter = new IntentFilter(BluetoothLeService.ACTION_GATT_CONNECTED);
        filter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
        filter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
        c01ActivityWeakReference.get().registerReceiver(bleReceiver, filter);
    }

    @Override
    public void unregisterBordcast() {
        c01ActivityWeakReference.get().unregisterReceiver(bleReceiver);
    }

    @Override
    public void onDestory() {
        sendTimer.cancel();
        c01ActivityWeakReference.get().unbindService(serviceConnection);
    }

    @Override
    public void scanCallBack(Intent intent) {
        if (bleService != null) {
            bleService.connect(intent.getStringExtra(ScanDevicesActivity.EXTRAS_DEVICE_ADDRESS));
        }
    }

    /** Connected: drops the link. Otherwise: opens the scan screen, whose pick comes back to scanCallBack. */
    @Override
    public void bleConnect() {
        // isConnected turns true only once the service has found the drone's characteristic, so a
        // link still discovering services counts as not connected and opens the scan screen.
        if (bleService != null && bleService.isConnected()) {
            bleService.disconnect();
        } else {
            C01Activity activity = c01ActivityWeakReference.get();
            activity.startActivityForResult(new Intent(activity, ScanDevicesActivity.class), 1);
        }
    }

    @Override
    public void unlocked() {
        armed = !armed;
        if (armed) {
            view.unlocked();
        } else {
            view.locked();
        }
    }

    @Override
    public void takeoff() {
        launched = !launched;
        // The view gets 0 while the flag is on and 1 while it is off; noHeader and fixedHeigth
        // pass the same mapping.
        view.takeOff(launched ? 0 : 1);
    }

    @Override
    public void noHeader() {
        headless = !headless;
        view.noHeaderFree(headless ? 0 : 1);
    }

    @Override
    public void fixedHeigth() {
        altHold = !altHold;
        view.fixedHeight(altHold ? 0 : 1);
    }

    @Override
    public void calibration() {
        // One-shot: stays true until a write carrying it succeeds, then the timer clears it;
        // pressing again before that adds nothing.
        calibrate = true;
    }

    @Override
    public void btnBack() {
        c01ActivityWeakReference.get().finish();
    }

    /** Nothing calls this, and C01 has no guide screen. */
    @Override
    public void initguide(Context context) {
    }
}
