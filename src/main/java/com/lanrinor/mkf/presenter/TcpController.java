/*
 * A single process-wide instance binds TcpService and retries its connect once a second on a
 * background thread. It reports connection, received data and disconnection through the listeners
 * handed to start. When binding completes, the service gets the data and disconnect listeners and
 * the retry loop starts. A Wi-Fi state receiver, registered in start, restarts the loop when Wi-Fi
 * connects and reports a disconnect when it drops. stop closes the service, then unregisters the
 * receiver and unbinds, so it should get the same context that start used.
 */
package com.lanrinor.mkf.presenter;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.util.Log;

import com.lanrinor.mkf.services.TcpService;
import com.lanrinor.mkf.video.MR100.OnConnectedListener;
import com.lanrinor.mkf.video.MR100.OnDisconnectedListener;
import com.lanrinor.mkf.video.MR100.OnReceiveDataListener;

public class TcpController {

    private static final String TAG = "TcpController";
    private TcpService tcpService;
    private OnReceiveDataListener onReceiveDataListener;
    private OnDisconnectedListener onDisconnectedListener;
    private OnConnectedListener onConnectedListener;
    private static TcpController instance;
    private Thread tcpthread;

    /**
     * The listeners are handed to the service before connect() starts, so data and disconnects
     * that arrive early still reach them. The connected listener is not given to the service; the
     * retry loop calls it.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            TcpService.TcpServiceBinder binder = (TcpService.TcpServiceBinder) service;
            tcpService = binder.getService();
            tcpService.setOnDisconnectedListener(onDisconnectedListener);
            tcpService.setOnReceiveDataListener(onReceiveDataListener);
            connect();

        }

        public void onServiceDisconnected(ComponentName className) {
            tcpService = null;
        }
    };

    private void connect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Retries every 1000 ms until connect succeeds or tcpService becomes null through
                // stop or a service disconnect. For example, two failed tries mean roughly 2 s
                // pass before onConnected.
                while (tcpService != null && !tcpService.connect()) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Checked again because stop may have cleared the service while the loop ran.
                if (tcpService != null && tcpService.isConnect()) {
                    if (onConnectedListener != null) {
                        onConnectedListener.onConnected();
                    }
                }
            }
        }).start();
    }

    /**
     * The constructor is private, so instances come only from getInstance.
     */
    private TcpController() {

    }

    private BroadcastReceiver wifiConnectBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only network state changes are acted on. Any other action is ignored.
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                //获取状态
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // Wifi已连接
                if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                    // A new retry thread is started only when not already connected.
                    if (!isConnect()) {
                        connect();
                    }
                }
                // Wifi连接关闭
                else if (networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                    Log.w("onReceive: ", "NetworkInfo.State.DISCONNECTED");
                    onDisconnectedListener.onDisconnected();
                }
            }
        }
    };

    public static TcpController getInstance() {
        // Checked again inside the lock, so two threads arriving at once still create only one
        // instance.
        if (instance == null) {
            synchronized (TcpController.class) {
                if (instance == null) {
                    instance = new TcpController();
                }
            }
        }
        return instance;
    }

    public boolean isConnect() {
        if (tcpService != null) {
            return tcpService.isConnect();
        }
        return false;
    }

    /**
     * Returns false without sending when no service is bound. It also returns false when the
     * service is not connected, after one connect attempt on the calling thread. The caller has to
     * send again later.
     */
    public boolean sendCmd(String data) {
        if (tcpService == null) {
            return false;
        }
        if (!isConnect()) {
            tcpService.connect();
            return false;
        }
        return tcpService.sendData(data);
    }

    public void start(Context context, OnConnectedListener onConnectedListener, OnDisconnectedListener
            onDisconnectedListener, OnReceiveDataListener onReceiveDataListener) {
        // The listeners are replaced on every call. Binding and the receiver are set up only while
        // no service is bound, and the service takes its listeners only in onServiceConnected.
        this.onConnectedListener = onConnectedListener;
        this.onDisconnectedListener = onDisconnectedListener;
        this.onReceiveDataListener = onReceiveDataListener;
        if (tcpService == null) {
            Intent intent = new Intent(context, TcpService.class);
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            IntentFilter mWifiPasswordFilter = new IntentFilter(
                    WifiManager.NETWORK_STATE_CHANGED_ACTION);
            context.registerReceiver(wifiConnectBroadcastReceiver, mWifiPasswordFilter);
        }
    }

    public void stop(Context context) {
        // Does nothing unless a service is bound.
        if (tcpService != null) {
            tcpService.close();
            tcpService = null;
            if (wifiConnectBroadcastReceiver != null) {
                context.unregisterReceiver(wifiConnectBroadcastReceiver);
                context.unbindService(serviceConnection);
            }
        }
    }

}
