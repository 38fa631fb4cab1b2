/*
 * Drains OutVideoQueue and sends each message as a UDP datagram to port 8887 on the drone video
 * host, through ReceiveVideoUdpThread's static socket and send packet, so initUDP must have
 * created them first.
 */
package com.lanrinor.mkf.thread;

import com.lanrinor.mkf.utils.APPManager;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

public class OutVideoQueueThread implements Callable {
    private boolean startThread = true;

    @Override
    public Integer call() {
        while (startThread) {
            try {
                // A null from a failed take makes setData throw; like a send error, it is printed
                // and the loop takes the next message.
                byte[] data = OutVideoQueue.takeFromMsgQueue();
                ReceiveVideoUdpThread.datagramPacket.setData(data);
                ReceiveVideoUdpThread.datagramPacket.setSocketAddress(new InetSocketAddress(APPManager.droneHost("192.168.99.1"), 8887));
                ReceiveVideoUdpThread.videoDatagramSocket.send(ReceiveVideoUdpThread.datagramPacket);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 1;
    }

    public void closeThread() {
        startThread = false;
    }
}
