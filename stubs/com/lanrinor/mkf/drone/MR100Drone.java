// A stand-in for the MR100 (Ghost II) and C06 (LiteBee Wing) drones, WiFi devices these machines
// lack; both speak the same protocol. It takes the app's FlyContronl frames on UDP 9696 and answers
// with status frames, answers the JSON commands on TCP 4646, serves H.264 video on TCP 7070 (the
// loop C05Drone encodes with jcodec) and takes the firmware upload on FTP port 21 (Apache
// FtpServer).
package com.lanrinor.mkf.drone;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Control (UDP 9696): the frames FlyContronl documents (FA, length, 0, class, id, int16 LE
 * arguments, XOR). Take-off flies (mode 1) from the ground (mode 10); land goes to mode 4 for two
 * seconds, then 10; emergency stops at once. Rotate counts full turns in flight; axes takes 4, 6 or
 * 8; calibration (on the ground) runs 10, 20 .. 90, 95, 100 in 100 ms steps. Sticks tilt, turn and
 * climb the drone in flight; program commands are kept as text. While the app has been heard in
 * the last second, a base frame goes back to it every 50 ms, and a calibration frame (class 1,
 * id 4) with it until a second after 100; a base or calibration request is answered at once.
 * Frames the drone sends: FA, length, 1, class, id, payload, XOR; the base frame (1/0) holds roll,
 * pitch, yaw (float LE at 5, 9, 13), height (37), fly mode (42), battery % (43), volts x10 (44),
 * x, y (48, 52), axes x10 (56), version (57).
 * <p>
 * Commands (TCP 4646): one JSON object a line; each answer is written on its own. CMD 0 gives the
 * SD card and firmware version, 29 sets the clock, 4/5 start/stop recording, 11 takes photos, 71
 * installs the firmware "PARAM.zip" uploaded by FTP; every two seconds REPORT 0 gives the SD card
 * space in MB.
 * <p>
 * Video (TCP 7070): to each client, as soon as it connects, the encoded loop as a raw Annex-B
 * stream at 25 frames a second, from a key frame (SPS, PPS, IDR) on.
 * <p>
 * One line is printed per change of state.
 */
public class MR100Drone {

    public static final int CONTROL_PORT = 9696;
    public static final int COMMAND_PORT = 4646;
    public static final int VIDEO_PORT = 7070;
    public static final int FTP_PORT = 21;
    /** The login the app's FTP class uses. */
    public static final String FTP_USER = "AW819", FTP_PASSWORD = "FTP_PASSWORD_PLACEHOLDER";
    public static final int FLYING = 1, LANDING = 4, GROUND = 10;
    private static final int TICK_MS = 50, LANDING_MS = 2000, LINK_MS = 1000, FRAME_MS = 40;
    private static final int TOTAL_SPACE = 7600;
    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(-?\\d+|\"[^\"]*\")");

    public volatile int flyMode = GROUND;
    public volatile int battery = 80;
    public volatile int axes = 4;
    /** Progress of the last calibration, 0 before any. */
    public volatile int calibration;
    /** The version byte of the base frame. */
    public volatile int version = 1;
    public volatile String firmware = "1.0.0";
    public volatile boolean sdCard = true;
    public volatile int throttle, yaw, roll, pitch;
    public volatile float height, heading, x, y;
    public volatile int rotations;
    /** The last program command (class 3), as text. */
    public volatile String program = "";
    public volatile int heartbeats, badFrames;
    /** The date and time set by CMD 29, "yyyy-mm-dd hh:mm:ss". */
    public volatile String clock;
    public volatile boolean recording;
    public volatile int photos, recordedSeconds;
    public volatile int videoClients, videoFramesSent;
    private DatagramSocket control;
    private ServerSocket commands, video;
    private FtpServer ftp;
    /** The folder the FTP upload lands in. */
    private File ftpRoot;
    private final List<Socket> clients = Collections.synchronizedList(new ArrayList<Socket>());
    private final List<Thread> threads = Collections.synchronizedList(new ArrayList<Thread>());
    private volatile boolean running;
    private volatile SocketAddress app;
    private volatile long heardAt, landingAt, recordingAt;
    private int calibrationTicks, doneTicks, flightTicks;
    private String lastState;

    public static void main(String[] args) throws Exception {
        MR100Drone drone = new MR100Drone();
        drone.start();
        System.out.println("MR100/C06 drone: control on UDP " + CONTROL_PORT + ", commands on TCP " + COMMAND_PORT
                + ", video on TCP " + VIDEO_PORT + ", FTP on " + FTP_PORT + " (" + drone.ftpRoot + ")");
        Thread.currentThread().join();
    }

    public void start() throws IOException {
        C05Drone.video();
        ftpRoot = Files.createTempDirectory("mr100-ftp").toFile();
        control = new DatagramSocket(CONTROL_PORT);
        commands = serverSocket(COMMAND_PORT);
        video = serverSocket(VIDEO_PORT);
        try {
            startFtp();
        } catch (IOException e) {
            // Port 21 wants root; the rest works without it.
            System.out.println("MR100 drone: no FTP on port " + FTP_PORT + ": " + e);
        }
        running = true;
        startThread("MR100 control", new Runnable() {
            public void run() {
                receiveControl();
            }
        });
        startThread("MR100 status", new Runnable() {
            public void run() {
                tick();
            }
        });
        startThread("MR100 commands", new Runnable() {
            public void run() {
                accept(commands, false);
            }
        });
        startThread("MR100 video", new Runnable() {
            public void run() {
                accept(video, true);
            }
        });
    }

    /** Also frees what a failed start took; stopping again does nothing. */
    public void stop() {
        running = false;
        close(control);
        close(commands);
        close(video);
        synchronized (clients) {
            for (Socket s : clients) {
                close(s);
            }
        }
        if (ftp != null) {
            ftp.stop();
            ftp = null;
        }
        List<Thread> all;
        synchronized (threads) {
            all = new ArrayList<>(threads);
            threads.clear();
        }
        for (Thread t : all) {
            t.interrupt();
            try {
                t.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (ftpRoot != null) {
            for (File f : ftpRoot.listFiles()) {
                f.delete();
            }
            ftpRoot.delete();
            ftpRoot = null;
        }
    }

    public synchronized String state() {
        return "mode " + flyMode + " battery " + battery + " axes " + axes + " calibration " + calibration
                + " throttle " + throttle + " yaw " + yaw + " roll " + roll + " pitch " + pitch
                + " rotations " + rotations + " program [" + program + "] bad frames " + badFrames
                + " | firmware " + firmware + " sd " + (sdCard ? "in" : "out") + " clock " + clock
                + (recording ? " recording" : "") + " photos " + photos + " video clients " + videoClients;
    }

    private synchronized void printState() {
        String s = state();
        if (!s.equals(lastState)) {
            lastState = s;
            System.out.println("MR100 drone: " + s);
        }
    }

    private static ServerSocket serverSocket(int port) throws IOException {
        ServerSocket s = new ServerSocket();
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(port));
        return s;
    }

    private void startFtp() throws IOException {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setPort(FTP_PORT);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName(FTP_USER);
        user.setPassword(FTP_PASSWORD);
        user.setHomeDirectory(ftpRoot.getAbsolutePath());
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        try {
            factory.getUserManager().save(user);
            FtpServer server = factory.createServer();
            server.start();
            ftp = server;
        } catch (FtpException | RuntimeException e) {
            throw new IOException(e);
        }
    }

    private void startThread(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        threads.add(t);
        t.start();
    }

    private static void close(Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }

    // ---- UDP ----

    private void receiveControl() {
        byte[] buf = new byte[1024];
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
        while (running) {
            try {
                control.receive(packet);
                onControl(Arrays.copyOf(buf, packet.getLength()), packet.getSocketAddress());
            } catch (IOException e) {
                return;
            }
            printState();
        }
    }

    synchronized void onControl(byte[] b, SocketAddress from) throws IOException {
        int n = b.length - 6;
        byte check = 0;
        for (int i = 1; i < b.length - 1; i++) {
            check ^= b[i];
        }
        if (n < 0 || n % 2 != 0 || (b[0] & 0xff) != 0xfa || b[1] != n || b[2] != 0 || check != b[b.length - 1]) {
            badFrames++;
            return;
        }
        app = from;
        heardAt = System.currentTimeMillis();
        int[] a = new int[n / 2];
        ByteBuffer args = ByteBuffer.wrap(b, 5, n).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < a.length; i++) {
            a[i] = args.getShort();
        }
        int command = b[3] * 256 + b[4];
        switch (command) {
            case 0x0003:
                heartbeats++;
                break;
            case 0x0100:
                send(baseFrame());
                break;
            case 0x0104:
                send(frame(1, 4, calibration));
                break;
            case 0x0200:
                throttle = a[0];
                yaw = a[1];
                roll = a[2];
                pitch = a[3];
                break;
            case 0x0201:
                if (flyMode == GROUND && calibrationTicks == 0) {
                    flyMode = FLYING;
                    height = 1.0f;
                }
                break;
            case 0x0202:
                if (flyMode == FLYING) {
                    flyMode = LANDING;
                    landingAt = System.currentTimeMillis();
                }
                break;
            case 0x0203:
                flyMode = GROUND;
                height = 0;
                break;
            case 0x0204:
                if (flyMode == FLYING) {
                    rotations++;
                }
                break;
            case 0x0205:
                if (a[0] == 4 || a[0] == 6 || a[0] == 8) {
                    axes = a[0];
                }
                break;
            case 0x0206:
                if (flyMode == GROUND && calibrationTicks == 0) {
                    calibration = 0;
                    calibrationTicks = 1;
                }
                break;
            case 0x0301:
                program = "buzzer " + a[0];
                break;
            case 0x0302:
                program = "motor " + a[0] + " speed " + a[1];
                break;
            case 0x0303:
                program = "direction " + a[0] + " amount " + a[1];
                break;
            case 0x0304:
                program = "location " + a[0] + " " + a[1] + " " + a[2];
                break;
            case 0x0305:
                program = "heading " + a[0] + " angle " + a[1];
                break;
            case 0x0306:
                program = "led " + a[0] + " rgb " + a[1] + " " + a[2] + " " + a[3];
                break;
            case 0x0307:
                program = "buzzer tone " + a[0] + " " + a[1];
                break;
            default:
                badFrames++;
        }
    }

    /** Every 50 ms: landing, calibration, flight and battery move on; status goes to the app. */
    private void tick() {
        while (running) {
            try {
                Thread.sleep(TICK_MS);
                synchronized (this) {
                    long now = System.currentTimeMillis();
                    if (flyMode == LANDING && now - landingAt >= LANDING_MS) {
                        flyMode = GROUND;
                        height = 0;
                    }
                    if (flyMode == FLYING) {
                        height = Math.max(0.3f, height + throttle / 1000f * 0.05f);
                        heading = (heading + yaw / 1000f * 9 + 360) % 360;
                        if (++flightTicks % 200 == 0 && battery > 0) {
                            battery--;
                        }
                    }
                    boolean calibrating = calibrationTicks > 0;
                    if (calibrating && calibrationTicks++ % 2 == 1) {
                        calibration = calibration < 90 ? calibration + 10 : calibration < 95 ? 95 : 100;
                        if (calibration == 100) {
                            calibrationTicks = 0;
                            doneTicks = LINK_MS / TICK_MS;
                        }
                    }
                    if (app != null && now - heardAt < LINK_MS) {
                        send(baseFrame());
                        if (calibrating || doneTicks > 0) {
                            send(frame(1, 4, calibration));
                            if (!calibrating) {
                                doneTicks--;
                            }
                        }
                    }
                }
                printState();
            } catch (InterruptedException | IOException e) {
                return;
            }
        }
    }

    private byte[] baseFrame() {
        ByteBuffer p = ByteBuffer.allocate(53).order(ByteOrder.LITTLE_ENDIAN);
        boolean flying = flyMode == FLYING;
        p.putFloat(0, flying ? roll * 0.03f : 0);
        p.putFloat(4, flying ? pitch * 0.03f : 0);
        p.putFloat(8, heading);
        p.putFloat(32, height);
        p.put(37, (byte) flyMode);
        p.put(38, (byte) battery);
        p.put(39, (byte) (36 + battery / 20));
        p.putFloat(43, x);
        p.putFloat(47, y);
        p.put(51, (byte) (axes * 10));
        p.put(52, (byte) version);
        return frame(1, 0, p.array());
    }

    private static byte[] frame(int cls, int id, int value) {
        return frame(cls, id, new byte[]{(byte) value});
    }

    private static byte[] frame(int cls, int id, byte[] payload) {
        byte[] f = new byte[payload.length + 6];
        f[0] = (byte) 0xfa;
        f[1] = (byte) payload.length;
        f[2] = 1;
        f[3] = (byte) cls;
        f[4] = (byte) id;
        System.arraycopy(payload, 0, f, 5, payload.length);
        for (int i = 1; i < f.length - 1; i++) {
            f[f.length - 1] ^= f[i];
        }
        return f;
    }

    private void send(byte[] f) throws IOException {
        control.send(new DatagramPacket(f, f.length, app));
    }

    // ---- TCP ----

    private void accept(ServerSocket server, final boolean isVideo) {
        while (running) {
            try {
                final Socket s = server.accept();
                clients.add(s);
                startThread(isVideo ? "MR100 video client" : "MR100 command client", new Runnable() {
                    public void run() {
                        try {
                            if (isVideo) {
                                stream(s);
                            } else {
                                serve(s);
                            }
                        } catch (IOException | InterruptedException e) {
                            // the client went away or the drone stops
                        } finally {
                            close(s);
                            clients.remove(s);
                        }
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    private void stream(Socket s) throws IOException, InterruptedException {
        OutputStream out = s.getOutputStream();
        List<byte[]> frames = C05Drone.video();
        videoClients++;
        printState();
        try {
            for (int i = 0; running; i = (i + 1) % frames.size()) {
                out.write(frames.get(i));
                out.flush();
                videoFramesSent++;
                Thread.sleep(FRAME_MS);
            }
        } finally {
            videoClients--;
            printState();
        }
    }

    private void serve(final Socket s) throws IOException, InterruptedException {
        final OutputStream out = s.getOutputStream();
        startThread("MR100 reports", new Runnable() {
            public void run() {
                try {
                    while (running && !s.isClosed()) {
                        Thread.sleep(2000);
                        report(out);
                    }
                } catch (IOException | InterruptedException e) {
                    // the client went away or the drone stops
                }
            }
        });
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            Matcher m = FIELD.matcher(line);
            Map<String, String> f = new HashMap<>();
            while (m.find()) {
                f.put(m.group(1), m.group(2).replace("\"", ""));
            }
            if (!f.containsKey("CMD")) {
                continue;
            }
            int cmd = Integer.parseInt(f.get("CMD"));
            int result = 0;
            String reply = null;
            if (cmd == 0) {
                reply = "{\"CMD\":0,\"PARAM\":{\"M_CARD\":{\"online\":" + (sdCard ? 1 : 0) + "},\"FirmWare\":\""
                        + firmware + "\"}}";
            } else if (cmd == 29 && f.containsKey("SECOND")) {
                clock = String.format("%s-%02d-%02d %02d:%02d:%02d", f.get("YEAR"), Integer.parseInt(f.get("MONTH")),
                        Integer.parseInt(f.get("DAY")), Integer.parseInt(f.get("HOUR")),
                        Integer.parseInt(f.get("MINUTE")), Integer.parseInt(f.get("SECOND")));
            } else if ((cmd == 4 || cmd == 11) && sdCard) {
                if (cmd == 4) {
                    recording = true;
                    recordingAt = System.currentTimeMillis();
                } else {
                    photos += f.containsKey("num") ? Integer.parseInt(f.get("num")) : 1;
                }
            } else if (cmd == 5 && recording) {
                recording = false;
                recordedSeconds += (System.currentTimeMillis() - recordingAt) / 1000;
            } else if (cmd == 71 && f.containsKey("PARAM")) {
                // Installing takes a moment before the drone answers.
                Thread.sleep(500);
                if (new File(ftpRoot, f.get("PARAM") + ".zip").length() > 0) {
                    firmware = f.get("PARAM");
                } else {
                    result = 1;
                }
            } else {
                result = 1;
            }
            printState();
            send(out, reply != null ? reply : "{\"CMD\":" + cmd + ",\"RESULT\":" + result + "}");
        }
    }

    private void report(OutputStream out) throws IOException, InterruptedException {
        if (!sdCard) {
            send(out, "{\"REPORT\":0,\"PARAM\":{\"online\":0}}");
            return;
        }
        int used = Math.min(TOTAL_SPACE, 1200 + photos * 3 + recordedSeconds * 2);
        send(out, "{\"REPORT\":0,\"PARAM\":{\"online\":1,\"totalSpace\":" + TOTAL_SPACE + ",\"usedSpace\":" + used
                + ",\"freeSpace\":" + (TOTAL_SPACE - used) + "}}");
    }

    /** The app reads one object per read, so answers are written apart. */
    private static void send(OutputStream out, String json) throws IOException, InterruptedException {
        synchronized (out) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
            out.flush();
            Thread.sleep(30);
        }
    }
}
