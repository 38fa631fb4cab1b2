package com.lanrinor.mkf.thread;

import com.lanrinor.mkf.utils.APPManager;
import com.lanrinor.mkf.common.ThreadPool;
import com.lanrinor.mkf.utils.EventMessage;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.EventBus;

public class MRUdpClient implements Callable {
    public DatagramPacket sendPacket;
    public DatagramPacket recevivePacket;
    public static DatagramSocket datagramSocket;
    public static LinkedBlockingQueue<byte[]> outBytesQueue = new LinkedBlockingQueue<>();
    private udpSend udpSendt;
    private udpRecevie udpReceviet;
    private volatile boolean isSend = true;
    private volatile boolean isReceive = true;

    @Override
    public Integer call() throws UnknownHostException {
        try {
            // This is the same local port C06UdpClient binds, so only one of the two sockets can
            // hold it at a time. A client that cannot bind leaves the link to the one holding the
            // port (the MR100 screen's, while the block editor is open over it), so the queue has
            // one sender and the commands go out in order.
            datagramSocket = new DatagramSocket(12345);
        } catch (SocketException e) {
            e.printStackTrace();
            return 0;
        }
        byte[] sendBuffer = new byte[1024];
        byte[] recevieBuffer = new byte[1024];
        InetAddress sendAddress, recevieAddress;
        sendAddress = recevieAddress = InetAddress.getByName(APPManager.droneHost("192.168.100.1"));
        recevivePacket = new DatagramPacket(recevieBuffer, 0, 1024, recevieAddress, 9696);
        sendPacket = new DatagramPacket(sendBuffer, 0, 1024, sendAddress, 9696);
        if (udpSendt == null) {
            udpSendt = new udpSend();
        }
        if (udpReceviet == null) {
            udpReceviet = new udpRecevie();
        }
        // udpSend and udpRecevie extend Thread, but here they are submitted as Runnables and run
        // on pool threads.
        ThreadPool.threadPool.submit(udpSendt);
        ThreadPool.threadPool.submit(udpReceviet);
        return 1;
    }

    /**
     * Closes the socket, which frees port 12345, and drops the static reference.
     */
    public void destory() {
        if (datagramSocket != null) {
            datagramSocket.close();
        }
        datagramSocket = null;
    }

    public void start() {
        isReceive = true;
        isSend = true;
    }

    /**
     * Closing the socket ends a blocking receive at once and frees port 12345 for the other
     * client. The send loop sees the cleared flag only after its blocking take returns. Packets
     * still queued are discarded.
     */
    public void stop() {
        isSend = false;
        isReceive = false;
        outBytesQueue.clear();
        if (datagramSocket != null) {
            datagramSocket.close();
        }
    }

    public class udpSend extends Thread {
        @Override
        public void run() {
            super.run();
            while (isSend) {
                try {
                    // take blocks until a packet is queued. setData points the packet at that
                    // array, so the whole array is sent.
                    byte[] data = outBytesQueue.take();
                    sendPacket.setData(data);
                    datagramSocket.send(sendPacket);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public class udpRecevie extends Thread {
        @Override
        public void run() {
            super.run();
            while (isReceive) {
                try {
                    datagramSocket.receive(recevivePacket);
                    // Subscribers get their own 1024-byte copy: this datagram, then zeros, so
                    // the next receive neither overwrites it nor leaves bytes of an earlier one.
                    byte[] allBytes = new byte[1024];
                    System.arraycopy(recevivePacket.getData(), 0, allBytes, 0, recevivePacket.getLength());
                    EventMessage eventMessage = new EventMessage("MR100_RECEIVE_DATA");
                    eventMessage.put("mr100_receive_data", allBytes);
                    EventBus.getDefault().post(eventMessage);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Another client's stop closes this shared socket: the loop ends rather than
                    // spin on it, and the screen's next call() starts it again on a new socket.
                    if (datagramSocket == null || datagramSocket.isClosed()) {
                        break;
                    }
                }
            }
        }
    }
}
