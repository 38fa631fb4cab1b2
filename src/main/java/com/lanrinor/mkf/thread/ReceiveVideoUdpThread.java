/*
 * Receives the drone's H.264 video over UDP and hands whole frames to the decoder. The socket and
 * packets are static, made once by initUDP, and OutVideoQueueThread sends the requests queued here
 * on the same socket, so replies arrive here. During the first exchange an SPS packet triggers a
 * "pps" request and the PPS packet a "next" request; afterwards an "abc" packet starts a frame,
 * data packets are appended, and "def" decodes what was gathered.
 */
package com.lanrinor.mkf.thread;

import com.lanrinor.mkf.utils.APPManager;
import com.lanrinor.mkf.common.ThreadPool;
import com.lanrinor.mkf.video.H264;
import com.lanrinor.mkf.view.C05Activity;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.Callable;

public class ReceiveVideoUdpThread implements Callable {
    private int pointerIndex = 0;
    private boolean firstPacket = true;
    private ByteBuffer byteBuffer = ByteBuffer.allocate(640 * 480 * 2);
    public static byte[] sendBuffers = new byte[1024];
    public static byte[] receiveBuffers = new byte[1500];
    public static DatagramSocket videoDatagramSocket = null;
    public static DatagramPacket datagramPacket;
    public static DatagramPacket datagramPacketReceive;
    public byte[] sps, pps;
    private int spsLength, ppsLength;
    private boolean firstTime = true;
    public byte[] frame = new byte[512000];
    public byte[] firstFrame = new byte[512000];
    private boolean frameStart = false;
    private boolean trail = true;
    private boolean threadStart = true;

    private int count = 1, index = 0;
    private C05Activity c05Activity;

    public ReceiveVideoUdpThread(C05Activity a, boolean threadStart) {
        this.c05Activity = a;
        this.threadStart = threadStart;
    }

    /**
     * Returns before the socket exists, since the work runs on a pool thread; once both static
     * fields are set, later calls do nothing.
     */
    public static void initUDP() {
        Thread myThread = new Thread() {
            @Override
            public void run() {
                try {
                    if (videoDatagramSocket == null && datagramPacket == null) {
                        videoDatagramSocket = new DatagramSocket();
                        datagramPacket = new DatagramPacket(sendBuffers, 0, 1024);
                        datagramPacket.setSocketAddress(new InetSocketAddress(APPManager.droneHost("192.168.99.1"), 8887));
                        datagramPacketReceive = new DatagramPacket(receiveBuffers, 0, 1500);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ThreadPool.threadPool.submit(myThread);
    }

    private void requestFrame() {
        OutVideoQueue.putToMsgQueue("next".getBytes());
    }

    private void requestPPS() {
        OutVideoQueue.putToMsgQueue("pps".getBytes());
    }

    public static void requestSPS() {
        OutVideoQueue.putToMsgQueue("sps".getBytes());
    }

    @Override
    public Integer call() {
        while (threadStart) {
            try {
                videoDatagramSocket.receive(datagramPacketReceive);
                int len = datagramPacketReceive.getLength();
                byte[] receiveBytes = datagramPacketReceive.getData();

                // Start code 00 00 00 01 followed by NAL header 0x67 marks an SPS and 0x68 a PPS.
                // The SPS itself is not kept; it only prompts the PPS request.
                if (receiveBytes[0] == 0x00 && receiveBytes[1] == 0x00 && receiveBytes[2] == 0x00
                        && receiveBytes[3] == 0x01 && receiveBytes[4] == 0x67 && firstTime) {
                    requestPPS();
                    continue;
                } else if (receiveBytes[0] == 0x00 && receiveBytes[1] == 0x00 && receiveBytes[2] == 0x00
                        && receiveBytes[3] == 0x01 && receiveBytes[4] == 0x68 && firstTime) {
                    // Once firstTime is cleared, later SPS or PPS packets skip these checks and
                    // are appended to frame as ordinary data.
                    firstTime = false;
                    requestFrame();
                    continue;
                }
                // Markers are the first three bytes read as text in the platform charset; "abc"
                // resets the counters and stores byte 3 in count.
                if (new String(receiveBytes, 0, 3).equals("abc")) {
                    index = 0;
                    count = 1;
                    count = receiveBytes[3];
                    frameStart = true;
                    continue;
                } else if (new String(receiveBytes, 0, 3).equals("def")) {
                    frameStart = false;
                    // Decodes frame from offset 0 up to pointerIndex, the bytes gathered since the
                    // last reset; changeBackground runs only while the GL surface is not shown.
                    H264.decode(frame, 0, pointerIndex);
                    if (!C05Activity.showGLSurface) {
                        c05Activity.changeBackground();
                    }
                    if (pointerIndex > 35000) {
                        receiveBytes[4] = 101;
                    }
                    pointerIndex = 0;
                    count = 1;
                    index = 0;
                    continue;
                }
                // A packet that would overflow the 512000-byte frame is dropped along with
                // everything gathered: with pointerIndex 511000 and len 1400, only 1000 bytes fit,
                // so both reset to 0.
                if (len > frame.length - pointerIndex) {
                    pointerIndex = 0;
                    index = 0;
                    continue;
                }
                // Each data packet is appended whole, so frame holds the packets since the last
                // reset in arrival order.
                System.arraycopy(receiveBytes, 0, frame, pointerIndex, len);
                pointerIndex += len;
                index++;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return 1;
    }

    public void threadClose() {
        threadStart = false;
    }
}
