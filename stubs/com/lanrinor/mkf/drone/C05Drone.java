// A stand-in for the C05 drone, a WiFi device these machines lack. It takes the app's control
// frames on UDP 7888 and serves H.264 video on UDP 8887, made at start-up by the jcodec encoder.
package com.lanrinor.mkf.drone;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Control (UDP 7888): 8-byte frames BB, roll, pitch, yaw, throttle, 00, mode, XOR of bytes 1..6.
 * Mode 0 is locked, 1 unlocked, 3 fix height; 08 is calibration, 20 eight axes, 40 six axes. An
 * all-zero frame is both lock() and fourAxes() in the app, so it locks and sets four axes. One line
 * is printed per change of state. Frames starting CC are the block editor's program commands
 * (ProgramUtil), kept decoded in {@link #program}.
 * <p>
 * Video (UDP 8887): "sps" and "pps" are answered with that parameter set, "next" makes the asker
 * the client, which then gets the encoded loop without end: "abc"+chunk count, chunks of at most
 * 1500 bytes, "def" per frame. Key frames carry SPS and PPS.
 */
public class C05Drone {

    public static final int CONTROL_PORT = 7888;
    public static final int VIDEO_PORT = 8887;
    private static final int WIDTH = 320, HEIGHT = 240, FRAMES = 50, KEY_INTERVAL = 25, FRAME_MS = 40;
    private static final int CHUNK = 1500;
    private static List<byte[]> video;

    public volatile boolean locked = true;
    public volatile boolean fixHeight;
    /** Byte 6 of the last stick frame (0, 1 or 3). */
    public volatile int mode;
    public volatile int axes = 4;
    /** Calibration frames received (the app sends three per press). */
    public volatile int calibrations;
    public volatile int roll, pitch, yaw, throttle;
    public volatile int goodFrames, badFrames;
    /** Block-program commands (0xCC frames, ProgramUtil), decoded, in the order received. */
    public final List<String> program = new CopyOnWriteArrayList<>();
    public volatile SocketAddress videoClient;
    public volatile int videoFramesSent;

    private final int controlPort, videoPort;
    private DatagramSocket control, videoSocket;
    private byte[] sps, pps;
    private final List<Thread> threads = new ArrayList<>();
    private volatile boolean running;
    private volatile boolean restart;
    private String lastState;

    public C05Drone() {
        this(CONTROL_PORT, VIDEO_PORT);
    }

    /** Port 0 takes a free port; see getControlPort / getVideoPort. */
    public C05Drone(int controlPort, int videoPort) {
        this.controlPort = controlPort;
        this.videoPort = videoPort;
    }

    public static void main(String[] args) throws Exception {
        C05Drone drone = args.length == 2
                ? new C05Drone(Integer.parseInt(args[0]), Integer.parseInt(args[1])) : new C05Drone();
        drone.start();
        System.out.println("C05 drone: control on UDP " + drone.getControlPort() + ", video on UDP " + drone.getVideoPort());
        for (Thread t : drone.threads) {
            t.join();
        }
    }

    public void start() throws IOException {
        List<byte[]> frames = video();
        sps = nal(frames.get(0), 0x67);
        pps = nal(frames.get(0), 0x68);
        control = new DatagramSocket(controlPort);
        videoSocket = new DatagramSocket(videoPort);
        running = true;
        startThread("C05 control", new Runnable() {
            public void run() {
                receiveControl();
            }
        });
        startThread("C05 video requests", new Runnable() {
            public void run() {
                receiveVideoRequests();
            }
        });
        startThread("C05 video stream", new Runnable() {
            public void run() {
                stream();
            }
        });
    }

    public void stop() {
        running = false;
        control.close();
        videoSocket.close();
        for (Thread t : threads) {
            t.interrupt();
            try {
                t.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        threads.clear();
    }

    public int getControlPort() {
        return control.getLocalPort();
    }

    public int getVideoPort() {
        return videoSocket.getLocalPort();
    }

    public synchronized String state() {
        return (locked ? "locked" : "unlocked") + " mode " + mode + (fixHeight ? " fix-height" : "")
                + " axes " + axes + " calibrations " + calibrations + " roll " + roll + " pitch " + pitch
                + " yaw " + yaw + " throttle " + throttle + " bad frames " + badFrames;
    }

    private void startThread(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        threads.add(t);
        t.start();
    }

    private void receiveControl() {
        byte[] buf = new byte[64];
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
        while (running) {
            try {
                control.receive(packet);
            } catch (IOException e) {
                return;
            }
            onControl(Arrays.copyOf(buf, packet.getLength()));
        }
    }

    synchronized void onControl(byte[] b) {
        if (b.length == 8 && (b[0] & 0xff) == 0xcc && (b[1] ^ b[2] ^ b[3] ^ b[4] ^ b[5] ^ b[6]) == b[7]) {
            program.add(program(b));
            System.out.println("C05 drone: program " + program.get(program.size() - 1));
        } else if (b.length != 8 || (b[0] & 0xff) != 0xbb || (b[1] ^ b[2] ^ b[3] ^ b[4] ^ b[5] ^ b[6]) != b[7]) {
            badFrames++;
        } else {
            goodFrames++;
            int m = b[6] & 0xff;
            if (m == 0x08) {
                calibrations++;
            } else if (m == 0x20) {
                axes = 8;
            } else if (m == 0x40) {
                axes = 6;
            } else {
                if (m == 0 && b[1] == 0 && b[2] == 0 && b[3] == 0 && b[4] == 0 && b[5] == 0) {
                    axes = 4;
                }
                mode = m;
                locked = m == 0;
                fixHeight = m == 3;
                roll = b[1] & 0xff;
                pitch = b[2] & 0xff;
                yaw = b[3] & 0xff;
                throttle = b[4] & 0xff;
            }
        }
        String s = state();
        if (!s.equals(lastState)) {
            lastState = s;
            System.out.println("C05 drone: " + s);
        }
    }

    /** CC, type, data (an axis as a big-endian short), 00, 00, XOR of bytes 1..6. */
    private String program(byte[] b) {
        int type = b[1], d = b[2] & 0xff;
        switch (type) {
            case 0:
                locked = d == 0;
                return locked ? "lock" : "unlock";
            case 1:
                return "buzzer " + d;
            case 2:
            case 3:
            case 4:
                return "xyz".charAt(type - 2) + " " + ((d << 8) | (b[3] & 0xff));
            case 5:
                return "light " + d + " " + (b[3] & 0xff) + " " + (b[4] & 0xff);
            case 6:
                return "yaw " + d;
            case 7:
                return "motors " + Integer.toBinaryString(d);
            default:
                return "type " + type;
        }
    }

    private void receiveVideoRequests() {
        byte[] buf = new byte[64];
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
        while (running) {
            try {
                videoSocket.receive(packet);
                String request = new String(buf, 0, packet.getLength(), "US-ASCII");
                SocketAddress from = packet.getSocketAddress();
                if (request.equals("sps")) {
                    send(sps, from);
                } else if (request.equals("pps")) {
                    send(pps, from);
                } else if (request.equals("next") && !from.equals(videoClient)) {
                    System.out.println("C05 drone: streaming video to " + from);
                    synchronized (this) {
                        videoClient = from;
                        restart = true;
                        notifyAll();
                    }
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    private void stream() {
        List<byte[]> frames = video();
        int i = 0;
        while (running) {
            SocketAddress to;
            synchronized (this) {
                try {
                    while (videoClient == null) {
                        wait();
                    }
                } catch (InterruptedException e) {
                    return;
                }
                to = videoClient;
                if (restart) {
                    restart = false;
                    i = 0;
                }
            }
            try {
                sendFrame(frames.get(i), to);
                videoFramesSent++;
                i = (i + 1) % frames.size();
                Thread.sleep(FRAME_MS);
            } catch (IOException | InterruptedException e) {
                return;
            }
        }
    }

    /** "abc" with the chunk count, the frame in chunks of at most 1500 bytes, then "def". */
    private void sendFrame(byte[] frame, SocketAddress to) throws IOException {
        int chunks = (frame.length + CHUNK - 1) / CHUNK;
        synchronized (videoSocket) {
            send(new byte[]{'a', 'b', 'c', (byte) chunks}, to);
            for (int off = 0; off < frame.length; off += CHUNK) {
                send(Arrays.copyOfRange(frame, off, Math.min(frame.length, off + CHUNK)), to);
            }
            send(new byte[]{'d', 'e', 'f'}, to);
        }
    }

    private void send(byte[] data, SocketAddress to) throws IOException {
        synchronized (videoSocket) {
            videoSocket.send(new DatagramPacket(data, data.length, to));
        }
    }

    /** The NAL unit with this header byte, with a 4-byte start code, cut from Annex-B data. */
    private static byte[] nal(byte[] d, int header) {
        for (int i = 0; i + 4 < d.length; i++) {
            if (d[i] == 0 && d[i + 1] == 0 && d[i + 2] == 0 && d[i + 3] == 1 && (d[i + 4] & 0xff) == header) {
                // A NAL unit holds no 00 00, so it ends where the next start code begins.
                int end = i + 4;
                while (end < d.length && (d[end] != 0 || end + 1 < d.length && d[end + 1] != 0)) {
                    end++;
                }
                return Arrays.copyOfRange(d, i, end);
            }
        }
        throw new IllegalStateException("no NAL unit " + header);
    }

    /**
     * Encodes the test loop once: colour bars with a white square moving across, a key frame
     * (SPS, PPS, IDR) every KEY_INTERVAL frames. MR100Drone streams the same loop.
     */
    static synchronized List<byte[]> video() {
        if (video == null) {
            H264Encoder encoder = H264Encoder.createH264Encoder();
            encoder.setKeyInterval(KEY_INTERVAL);
            Picture pic = Picture.create(WIDTH, HEIGHT, ColorSpace.YUV420J);
            byte[] y = pic.getPlaneData(0), u = pic.getPlaneData(1), v = pic.getPlaneData(2);
            int[][] bars = {{180, 128, 128}, {160, 40, 150}, {110, 160, 40}, {80, 200, 200}};
            List<byte[]> frames = new ArrayList<>();
            for (int f = 0; f < FRAMES; f++) {
                int x0 = f * (WIDTH - 60) / FRAMES;
                for (int row = 0; row < HEIGHT; row++) {
                    for (int col = 0; col < WIDTH; col++) {
                        boolean square = col >= x0 && col < x0 + 60 && row >= 90 && row < 150;
                        int[] bar = bars[col * bars.length / WIDTH];
                        // jcodec keeps samples as signed bytes, 128 below their value.
                        y[row * WIDTH + col] = (byte) ((square ? 235 : bar[0]) - 128);
                        if (row % 2 == 0 && col % 2 == 0) {
                            int c = row / 2 * (WIDTH / 2) + col / 2;
                            u[c] = (byte) ((square ? 128 : bar[1]) - 128);
                            v[c] = (byte) ((square ? 128 : bar[2]) - 128);
                        }
                    }
                }
                VideoEncoder.EncodedFrame encoded = encoder.encodeFrame(pic, ByteBuffer.allocate(encoder.estimateBufferSize(pic)));
                ByteBuffer data = encoded.getData();
                byte[] frame = new byte[data.remaining()];
                data.get(frame);
                frames.add(frame);
            }
            video = frames;
        }
        return video;
    }
}
