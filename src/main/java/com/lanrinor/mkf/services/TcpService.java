/*
 * Keeps one TCP connection from an Android bound service to port 4646 on the Wi-Fi router's
 * address, or on a fixed test address when isTest is set. Clients bind to get the service, call
 * connect, then exchange text. sendData writes newline-terminated lines, while a background
 * ReceiveThread reads the socket, cuts the incoming text into complete top-level {...} messages
 * and hands each to the receive listener. The socket, its address and the receive thread sit in
 * static fields, so every instance shares them, while the connected flag and the listeners belong
 * to one instance.
 */
package com.lanrinor.mkf.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.lanrinor.mkf.utils.WiFiUtil;
import com.lanrinor.mkf.video.MR100.OnDisconnectedListener;
import com.lanrinor.mkf.video.MR100.OnReceiveDataListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class TcpService extends Service {
    private static final String TAG = "TcpService";
    private OnDisconnectedListener onDisconnectedListener;
    private OnReceiveDataListener onReceiveDataListener;
    /**
     * Static, so one reader thread and one socket exist per process, however many service
     * instances are created.
     */
    private static ReceiveThread receiveThread;
    private static Socket socket;
    private static String socketServerAddress;
    protected static int port = 4646;
    private static SocketAddress address;
    private static WifiManager manager;
    //是否是模拟测试，是则连接测试地址而不是路由器地址
    private static  boolean  isTest;
    private  String testIP = "10.10.1.87";
    private BufferedReader input = null;
    private BufferedWriter writer = null;
    /**
     * Set only by connect after the socket connects and cleared by close; sendData writes nothing
     * while it is false.
     */
    private boolean isConnect = false;
    private TcpServiceBinder binder = new TcpServiceBinder();

    /**
     * Returned from onBind so a bound client can call getService and use this instance's methods
     * directly.
     */
    public class TcpServiceBinder extends Binder {
        public TcpService getService() {
            return TcpService.this;
        }
    }

    /**
     * Stops the reader both by its flag and by closing the socket: closing makes a read blocked in
     * ReceiveThread throw, which ends its loop. Exceptions raised while closing are swallowed.
     */
    public void close() {
        if (socket != null) {
            try {
                isConnect = false;
                if (input != null) {
                    input.close();
                    input = null;
                }
                if (writer != null) {
                    writer.close();
                    writer = null;
                }
                socket.close();
                socket = null;
                address = null;
                if (receiveThread != null) {
                    receiveThread.setStopped(true);
                    receiveThread = null;
                }
            } catch (Exception e) {
            }
        }
    }


    /**
     * Returns true at once if already connected. It returns false when Wi-Fi is not enabled, or
     * when building or connecting the socket throws, and close then releases any partial state. On
     * success it starts the reader thread unless one already exists.
     */
    public boolean connect() {
        if (!isConnect) {
            try {
                manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (manager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
                    return false;
                }

                socket = new Socket();
                // isTest selects the fixed test address; otherwise the router IP reported by
                // WiFiUtil is used.
                socketServerAddress = isTest?testIP:(WiFiUtil.getRouterIP(getApplicationContext()));
                address = new InetSocketAddress(socketServerAddress, port);
                if (address == null) {
                    close();
                    return false;
                }

                if (socket != null && !socket.isConnected()) {
                    // Waits at most 3000 ms for the connection, then throws into the catch, which
                    // returns false.
                    socket.connect(address, 3000);
                }
            } catch (Exception e) {
                close();
                return false;
            }

            isConnect = true;
            if (receiveThread == null) {
                receiveThread = new ReceiveThread();
                receiveThread.start();
            }
        }

        return isConnect;
    }

    public boolean isConnect() {
        return isConnect;
    }

    class ReceiveThread extends Thread {

        private boolean stopped = false;

        public boolean isStopped() {
            return stopped;
        }

        public void setStopped(boolean stopped) {
            this.stopped = stopped;
        }

        @Override
        public void run() {
            // Holds the text of a message that a read left unfinished, for the next read.
            StringBuffer result = new StringBuffer();
            // Each pass blocks in one read of up to 1024 bytes, until a read fails, the stream
            // ends or the socket is gone.
            while (!stopped) {
                try {
                    if (socket != null && socket.getInputStream() != null) {
                        DataInputStream inputStream = new DataInputStream(socket.getInputStream());
                        byte[] frame = new byte[1024];
                        // Returns once at least one byte arrives, returns -1 when the peer closes,
                        // or throws when the socket is closed locally.
                        int len = inputStream.read(frame);
                        if (len != -1) {
                            result.append(new String(frame, 0, len));
                            Log.d(TAG, " append: " + len);
                        } else {
                            // The drone closed the connection: handled like a failed read.
                            throw new IOException("closed by the drone");
                        }
                        if (len > 0) {
                            totalBytesReceived = totalBytesReceived + len;//总共的接收到的字节流
                            Log.d(TAG, " length: " + totalBytesReceived + " len " + len);

                            if (inputStream != null) {
                                Log.d(TAG, " result1: " + result.toString());
                                // Each complete top-level {...} goes to the listener on its own,
                                // whether a read holds several or a message spans reads; the
                                // text of an unfinished one stays in result.
                                int depth = 0;
                                int start = 0;
                                for (int i = 0; i < result.length(); i++) {
                                    // depth++ == 0 holds only for a brace that opens a top-level
                                    // message, so nested braces raise the depth without moving
                                    // start.
                                    if (result.charAt(i) == '{' && depth++ == 0) {
                                        start = i;
                                    } else if (result.charAt(i) == '}' && depth > 0 && --depth == 0) {
                                        String str = result.substring(start, i + 1);
                                        Log.d(TAG, " result2: " + str);
                                        if (onReceiveDataListener != null) {
                                            onReceiveDataListener.onReceiveData(str);
                                        }
                                        start = i + 1;
                                    }
                                }
                                // Drops what was delivered, plus any text before an unfinished
                                // message. Example: for result {"a":1}{"b", {"a":1} is emitted,
                                // start becomes 7 at the second opening brace, and {"b" is kept
                                // for the next read.
                                result.delete(0, start);
                            }
                        }
                    } else {
                        // Reached once the static socket has been cleared, as close does; the loop
                        // ends without calling the disconnect listener.
                        stopped = true;
                        close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Ends the loop after a read error or end of stream; the listener is told, but
                    // close is not called here.
                    stopped = true;
                    Log.d(TAG, "ReceiveThread " + e.getMessage());
                    if (onDisconnectedListener != null) {
                        onDisconnectedListener.onDisconnected();
                    }
                }
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    /**
     * Running total of bytes read by ReceiveThread, used only in log output.
     */
    int totalBytesReceived = 0;

    /**
     * Returns false when not connected or when the write throws; a failed write also closes the
     * connection.
     */
    public boolean sendData(String data) {
        boolean isSent = false;
        if (isConnect) {
            try {
                // Created on the first send and reused after that; close clears it, so the next
                // connection gets a writer on its own socket.
                if (writer == null) {
                    writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
                }
                // Embedded newlines become spaces so each call sends exactly one line, and the
                // appended newline marks its end.
                data = data.replace("\n", " ");
                data += "\n";
                writer.write(data);
                writer.flush();
                isSent = true;
            } catch (Exception e) {
                close();
            }
        }
        return isSent;
    }

    public void setOnDisconnectedListener(OnDisconnectedListener onDisconnectedListener) {
        this.onDisconnectedListener = onDisconnectedListener;
    }

    public void setOnReceiveDataListener(OnReceiveDataListener onReceiveDataListener) {
        this.onReceiveDataListener = onReceiveDataListener;
    }

}
