package com.lanrinor.mkf.thread;

import com.lanrinor.mkf.utils.APPManager;
import com.lanrinor.mkf.blockly.android.core.SimpleActivity;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

public class SendUdpThread implements Callable {
    private DatagramPacket datagramPacket;
    public static LinkedBlockingQueue<byte[]> outBytesQueue = new LinkedBlockingQueue<>();
    public DatagramSocket datagramSocket;
    private InetSocketAddress inetSocketAddress;
    private boolean sendThread = true;

    public SendUdpThread() {
    }

    @Override
    public Integer call() {
        try {
            datagramSocket = new DatagramSocket(12547);
        } catch (SocketException e) {
            // The port is held by another sender, which keeps draining the shared queue; this one
            // leaves the link to it.
            e.printStackTrace();
            return 0;
        }
        byte[] buffer = new byte[1024];
        datagramPacket = new DatagramPacket(buffer, 0, 1024);
        inetSocketAddress = new InetSocketAddress(APPManager.droneHost("192.168.99.1"), 7888);
        while (sendThread) {
            try {
                byte[] data = outBytesQueue.take();
                datagramPacket.setData(data);
                datagramPacket.setSocketAddress(inetSocketAddress);
                datagramSocket.send(datagramPacket);
                // While openPro is set, sends are spaced at least 100 ms apart.
                if (SimpleActivity.openPro) {
                    Thread.sleep(100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Frees the port also when udpClose ran before this call opened the socket.
        datagramSocket.close();
        return 1;
    }

    public void udpClose() {
        sendThread = false;
        // The loop may still be blocked in take: an empty item wakes it, its send fails on the
        // closed socket and is printed, and the loop ends without taking a later sender's item.
        // A sender that has not opened its socket yet, or could not, has no loop to wake.
        if (datagramSocket != null) {
            datagramSocket.close();
            outBytesQueue.offer(new byte[0]);
            datagramSocket.disconnect();
        }
    }
}
