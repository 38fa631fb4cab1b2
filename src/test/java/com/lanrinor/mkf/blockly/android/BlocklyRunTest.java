/*
 * Runs block programs in two ways. One goes through the editors' Run button, with a C05Drone or a
 * Udp9696 receiving the packets, and checks the recorded commands, toasts, run icon, pausing and
 * dashboard. The other calls the interpreters directly through run, which points the three static
 * send queues at one queue and turns its frames into comparable strings. String helpers build
 * program XML for those direct runs and for the math and logic blocks. Static flags of the app
 * keep their values between tests in the same JVM, so setUp and run reset the ones the tests
 * depend on. tearDown closes each controller by its lifecycle state, stops the drones and drains
 * EventBus messages.
 */
package com.lanrinor.mkf.blockly.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.lanrinor.mkf.R;
import com.lanrinor.mkf.blockly.android.codegen.CodeGenerationRequest;
import com.lanrinor.mkf.blockly.android.core.SimpleActivity;
import com.lanrinor.mkf.blockly.util.C06FlyUtil;
import com.lanrinor.mkf.blockly.util.C06GeneralUtil;
import com.lanrinor.mkf.blockly.util.FlyUtil;
import com.lanrinor.mkf.blockly.util.GeneralUtil;
import com.lanrinor.mkf.blockly.util.LogicUtil;
import com.lanrinor.mkf.blockly.util.MathUtil;
import com.lanrinor.mkf.blockly.model.DefaultBlocks;
import com.lanrinor.mkf.common.ProgramUtil;
import com.lanrinor.mkf.drone.C05Drone;
import com.lanrinor.mkf.thread.C06UdpClient;
import com.lanrinor.mkf.thread.MRUdpClient;
import com.lanrinor.mkf.thread.SendUdpThread;
import com.lanrinor.mkf.utils.APPManager;
import com.lanrinor.mkf.utils.EventMessage;
import com.lanrinor.mkf.view.C05Activity;
import com.lanrinor.mkf.view.C06BlocklyActivity;
import com.lanrinor.mkf.view.C06ProgramActivity;
import com.lanrinor.mkf.view.MR100Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import static com.lanrinor.mkf.blockly.android.BlocklyEditorTest.click;
import static com.lanrinor.mkf.blockly.android.BlocklyEditorTest.tap;
import static com.lanrinor.mkf.blockly.android.BlocklyEditorTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static java.util.Collections.nCopies;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs block programs from the editor against the stand-in drones on 127.0.0.1: what each drone
 * receives, the finish, a pause midway and the dashboard.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class BlocklyRunTest {
    /**
     * Every controller a test opens; tearDown takes each one down from whatever lifecycle state it
     * reached.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * Set only by the tests that need a drone; tearDown stops or closes each one that is non-null.
     */
    private C05Drone c05Drone;
    private Udp9696 drone;

    /**
     * UDP 9696 of the MR100/C06: records their flight (class 2, not the sticks) and program
     * (class 3) commands, and sends the last sender a base frame every 50 ms.
     */
    private static class Udp9696 extends Thread {
        /**
         * Binds port 9696 on construction, which fails if a socket from an earlier test is still
         * open; tearDown closes it for that reason.
         */
        final DatagramSocket socket = new DatagramSocket(9696);
        final List<String> commands = new CopyOnWriteArrayList<>();
        /**
         * Written by the receiving thread and read by the timer thread, hence volatile. It stays
         * null until the first packet, so no base frame is sent before the app has spoken.
         */
        volatile SocketAddress app;

        Udp9696() throws SocketException {
            // A daemon thread cannot keep the JVM alive after the tests. It starts from the
            // constructor, so the drone listens as soon as it exists.
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            // The daemon Timer sends every 50 ms from the start. It cancels itself on the first
            // send error, such as after the socket is closed.
            new Timer(true).schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        if (app != null) {
                            socket.send(new DatagramPacket(BASE, BASE.length, app));
                        }
                    } catch (IOException e) {
                        cancel();
                    }
                }
            }, 0, 50);
            byte[] b = new byte[64];
            DatagramPacket packet = new DatagramPacket(b, b.length);
            try {
                while (true) {
                    socket.receive(packet);
                    app = packet.getSocketAddress();
                    // && binds tighter than ||, so this keeps every class-3 packet and the class-2
                    // packets whose id is not 0.
                    if (b[3] == 3 || b[3] == 2 && b[4] != 0) {
                        // Formats as "class/id" followed by b[1] bytes from index 5, read as
                        // little-endian signed 16-bit values. For example, b[1] = 4 with bytes 5,
                        // 0, 50, 0 after "3/3" gives "3/3 5 50". The short cast makes bytes FF FF
                        // read as -1.
                        StringBuilder command = new StringBuilder(b[3] + "/" + b[4]);
                        for (int i = 5; i < 5 + b[1]; i += 2) {
                            command.append(' ').append((short) ((b[i] & 0xff) | b[i + 1] << 8));
                        }
                        commands.add(command.toString());
                    }
                }
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** Base frame (class 1, id 0): roll 1.5, pitch -2.5, yaw 30, height 1.25 m, 76 %, 3.9 V, x 0.5, y -0.25. */
    private static final byte[] BASE = ByteBuffer.allocate(58).order(ByteOrder.LITTLE_ENDIAN)
            .put(0, (byte) 0xFA).put(1, (byte) 52).put(2, (byte) 1).put(3, (byte) 1)
            .putFloat(5, 1.5f).putFloat(9, -2.5f).putFloat(13, 30f).putFloat(37, 1.25f)
            .put(42, (byte) 10).put(43, (byte) 76).put(44, (byte) 39).putFloat(48, 0.5f).putFloat(52, -0.25f)
            .put(56, (byte) 40).array();

    @Before
    public void setUp() {
        // Puts the app's drone address on the loopback interface, where C05Drone and Udp9696
        // listen.
        System.setProperty("mkf.drone.host", "127.0.0.1");
        BlocklyEditorTest.bindTcpService();
        // These static flags survive from earlier tests; the MR100 tests expect MR100Connect to be
        // set again by the screen itself.
        APPManager.isMR100Pro = false;
        APPManager.MR100Connect = false;
    }

    @After
    public void tearDown() throws InterruptedException {
        for (ActivityController<?> controller : controllers) {
            // The state is read once before any step. A controller that a test already paused or
            // stopped, such as the C05 or MR100 screen, then gets only the steps it still needs
            // before destroy.
            Lifecycle.State state = ((LifecycleOwner) controller.get()).getLifecycle().getCurrentState();
            if (state.isAtLeast(Lifecycle.State.RESUMED)) {
                controller.pause();
            }
            if (state.isAtLeast(Lifecycle.State.STARTED)) {
                controller.stop();
            }
            controller.destroy();
        }
        if (c05Drone != null) {
            c05Drone.stop();
        }
        if (drone != null) {
            // Closing the socket makes the pending receive throw, which ends the thread; the timer
            // cancels itself on its next send.
            drone.socket.close();
        }
        // EventBus posts to the main looper one message at a time; the rest is delivered (to no
        // one) here, or its poster would wait for ever on a message the next test never runs.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private <T extends AbstractBlocklyActivity> T editor(Class<T> cls, Intent intent) {
        // Recorded at once so tearDown closes the editor even if the test fails before its end.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    private static void setSsid(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID is given with quotes, as WifiInfo reports it; the editor refuses to run while
        // it does not match.
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /**
     * Polls every 20 ms of real time and idles the main looper before each check. It returns false
     * on timeout instead of failing, so waitFor(() -> false, ms) is a plain wait that keeps the
     * looper running.
     */
    private static boolean waitFor(Callable<Boolean> condition, long ms) throws Exception {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return true;
            }
        }
        return false;
    }

    /**
     * unlock, up, repeat 3 {forward}, sleep 1, rotate, if true {down}, an empty repeat, an empty
     * if-else, lock: all from toolbox taps.
     */
    private static void build(AbstractBlocklyActivity a, String rotate) {
        String end = a.getString(R.string.blockly_program_end);
        tap(a, 0, "unlock");
        tap(a, 0, "fly_direction DIR=fly_up AMOUNT=50");
        tap(a, 0, "controls_repeat_ext TIMES=(3)");
        tap(a, 1, "DO:");
        tap(a, 0, "fly_direction DIR=fly_forward AMOUNT=50");
        tap(a, 1, end);
        tap(a, 0, "thread_sleep SECONDS=1");
        // The turn block differs by drone: the C05 test passes fly_angle, and the MR100 and C06
        // runs pass fly_rotate.
        tap(a, 0, rotate);
        tap(a, 0, "controls_if IF0=(logic_boolean BOOL=TRUE)");
        tap(a, 1, "DO0:");
        tap(a, 0, "fly_direction DIR=fly_down AMOUNT=50");
        tap(a, 1, end);
        // Blocks left empty send nothing and the program goes on.
        tap(a, 0, "controls_repeat_ext TIMES=(3)");
        tap(a, 0, "controls_ifelse IF0=(logic_boolean BOOL=FALSE)");
        tap(a, 0, "lock");
    }

    private static int runIcon(AbstractBlocklyActivity a) {
        // The Run button's background resource tells a running program (pause icon) from an idle
        // one (play icon).
        return shadowOf(a.findViewById(R.id.blockly_bar_run).getBackground()).getCreatedFromResId();
    }

    @Test
    public void c05ProgramRunsOnTheDroneFinishesPausesAndLeavesTheSticksFree() throws Exception {
        // Every sound the app plays gets a 300 ms length and no preparation delay, so the shadow
        // MediaPlayer can prepare it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        c05Drone = new C05Drone(C05Drone.CONTROL_PORT, 0);
        c05Drone.start();
        // The C05 screen opens first, so the editor is started by the screen's own intent and the
        // screen can be resumed later to check its stick frames.
        ActivityController<C05Activity> c05 = Robolectric.buildActivity(C05Activity.class).setup();
        controllers.add(c05);
        c05.get().findViewById(R.id.tv_c05_pro).performClick();
        Intent open = shadowOf(c05.get()).getNextStartedActivity();
        assertEquals(SimpleActivity.class.getName(), open.getComponent().getClassName());
        // Paused and stopped as when the editor covers it, which matches what tearDown later
        // checks.
        c05.pause().stop();
        SimpleActivity a = editor(SimpleActivity.class, open);
        build(a, "fly_angle DIR=fly_shun ANGLE=90");

        click(a, R.id.blockly_bar_run);
        // Without a matching WiFi SSID, Run only shows DisconnectToast.
        assertEquals(a.getString(R.string.DisconnectToast), toast());
        setSsid("\"LiteBee Wing 01\"");
        click(a, R.id.blockly_bar_run);
        assertEquals(a.getString(R.string.action_run_start), toast());
        assertEquals(R.mipmap.propasue, runIcon(a));
        assertTrue(waitFor(() -> toast().equals(a.getString(R.string.action_run_end)), 5000));
        // The sender spaces the commands 100 ms apart while the editor is open.
        waitFor(() -> c05Drone.program.size() >= 8, 2000);
        // One command per block that sends: unlock, up, three forwards from the repeat, the turn,
        // the down and lock. The empty repeat, the empty if-else and the sleep add nothing.
        assertEquals(Arrays.asList("unlock", "z 177", "y 177", "y 177", "y 177", "yaw 157", "z 77", "lock"),
                c05Drone.program);
        assertEquals(R.mipmap.ic_play_arrow_white_24dp, runIcon(a));

        // Run again, pause once the drone has the first commands: the rest never comes.
        click(a, R.id.blockly_bar_run);
        // More than 8 entries means the second run has started sending.
        assertTrue(waitFor(() -> c05Drone.program.size() > 8, 2000));
        // A click while the program runs pauses it and puts the play icon back.
        click(a, R.id.blockly_bar_run);
        assertEquals(R.mipmap.ic_play_arrow_white_24dp, runIcon(a));
        // Waits 1.5 s with the looper running, which is longer than the program's 1 s sleep.
        // Commands after the sleep would therefore show up if the pause had not taken hold.
        waitFor(() -> false, 1500);
        assertEquals(Arrays.asList("unlock", "z 177", "y 177", "y 177", "y 177"),
                c05Drone.program.subList(8, c05Drone.program.size()));
        // No end toast follows a pause, so the start toast is still the latest one.
        assertEquals(a.getString(R.string.action_run_start), toast());

        // Back on the C05 screen, the sticks are sent again.
        controllers.remove(1).pause().stop().destroy();
        c05.restart().start().resume();
        // The count is read before waiting, so only frames sent after the screen resumed count
        // toward the more than 3 it needs within 3 s.
        int frames = c05Drone.goodFrames;
        assertTrue(waitFor(() -> c05Drone.goodFrames > frames + 3, 3000));
    }

    /** The same program on the MR100 or C06 link; then a second run, paused after the sleep began. */
    private void runAndPause(AbstractBlocklyActivity a) throws Exception {
        build(a, "fly_rotate DIR=fly_cw ANGLE=90");
        // Cleared so that only this run's commands are compared.
        drone.commands.clear();
        click(a, R.id.blockly_bar_run);
        assertTrue(waitFor(() -> toast().equals(a.getString(R.string.action_run_end)), 5000));
        assertEquals(R.mipmap.ic_play_arrow_white_24dp, runIcon(a));
        // before lists what is sent up to the 1 s sleep. all adds the turn, the down from the true
        // if, and the final class-2 command of the lock block.
        List<String> before = Arrays.asList("2/1", "3/3 5 50", "3/3 1 50", "3/3 1 50", "3/3 1 50");
        List<String> all = new ArrayList<>(before);
        all.addAll(Arrays.asList("3/5 1 90", "3/3 6 50", "2/2"));
        waitFor(() -> drone.commands.size() >= all.size(), 2000);
        assertEquals(all, drone.commands);

        click(a, R.id.blockly_bar_run);
        // Waits for the second run's first five commands, so the pause below lands during its
        // sleep.
        assertTrue(waitFor(() -> drone.commands.size() >= all.size() + before.size(), 2000));
        click(a, R.id.blockly_bar_run);
        assertEquals(R.mipmap.ic_play_arrow_white_24dp, runIcon(a));
        waitFor(() -> false, 1500);
        // After the pause the second run adds exactly the five commands sent before the sleep.
        assertEquals(before, drone.commands.subList(all.size(), drone.commands.size()));
        assertEquals(a.getString(R.string.action_run_start), toast());
    }

    @Test
    public void c06ProgramRunsOnTheDroneFinishesAndPauses() throws Exception {
        // The listener exists before the editor opens, so it receives the editor's packets from
        // the first one.
        drone = new Udp9696();
        C06ProgramActivity a = editor(C06ProgramActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), C06ProgramActivity.class).putExtra("c06", "c06"));
        // Without this SSID the editor would refuse to run.
        setSsid("\"LiteBee Wing 01\"");
        runAndPause(a);
        dash(a);
    }

    private static String text(AbstractBlocklyActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The dashboard and the bar's battery show the drone's base frame. */
    private static void dash(AbstractBlocklyActivity a) throws Exception {
        click(a, R.id.blockly_dash_btn);
        // The dashboard views may not exist right after the click, hence the null check. Its
        // altitude must show BASE's 1.25 within 3 s.
        assertTrue(waitFor(() -> a.findViewById(R.id.show_alt) != null && text(a, R.id.show_alt).equals("1.25"), 3000));
        assertEquals("3.9", text(a, R.id.show_volt));
        // Pitch -2.5 and roll 1.5 are shown cut toward zero, as -2 and 1.
        assertEquals("-2", text(a, R.id.show_pitch));
        assertEquals("1", text(a, R.id.show_roll));
        assertEquals("30", text(a, R.id.show_yaw));
        // The position x 0.5 and y -0.25 are shown multiplied by 100.
        assertEquals("50.0", text(a, R.id.show_pointx));
        assertEquals("-25.0", text(a, R.id.show_pointy));
        Canvas canvas = new Canvas();
        a.findViewById(R.id.battery_panel).draw(canvas);
        // PanelView's only text is the percent, so its first drawn text is BASE's 76.
        assertEquals("76%", shadowOf(canvas).getDrawnTextEvent(0).text);
        canvas = new Canvas();
        a.findViewById(R.id.program_battery_captity).draw(canvas);
        // The bar draws its body first and the fill second; the fill must be green.
        RectF body = shadowOf(canvas).getDrawnRect(0).rect, fill = shadowOf(canvas).getDrawnRect(1).rect;
        assertEquals(Color.GREEN, shadowOf(canvas).getDrawnRect(1).paint.getColor());
        // The fill is inset 6 px on each side.
        assertEquals(76, 100 * (fill.right + 5 - body.left) / (body.right - body.left), 2);
    }

    @Test
    public void mr100ProgramFromTheMr100ScreenRunsOnTheDroneFinishesAndPausesAndTheDashShowsTheDrone() throws Exception {
        drone = new Udp9696();
        // No SSID is set here, so the editor the MR100 screen opens can run its programs without
        // one.
        ActivityController<MR100Activity> mr100 = Robolectric.buildActivity(MR100Activity.class).setup();
        controllers.add(mr100);
        // The MR100 screen must report its link within 4 s through APPManager.MR100Connect;
        // Udp9696 answers each packet with base frames.
        assertTrue(waitFor(() -> APPManager.MR100Connect, 4000));
        mr100.get().findViewById(R.id.mr100_program_img).performClick();
        Intent open = shadowOf(mr100.get()).getNextStartedActivity();
        assertEquals(SimpleActivity.class.getName(), open.getComponent().getClassName());
        mr100.pause().stop();
        SimpleActivity a = editor(SimpleActivity.class, open);
        runAndPause(a);
        dash(a);
    }

    private static String block(String type, String inside) {
        return "<block type=\"" + type + "\">" + inside + "</block>";
    }

    private static String field(String name, Object value) {
        return "<field name=\"" + name + "\">" + value + "</field>";
    }

    private static String number(String name, double value) {
        // The value is written as a double, so number("TIMES", 2) gives a NUM field of "2.0".
        return "<value name=\"" + name + "\"><shadow type=\"math_number\">" + field("NUM", value) + "</shadow></value>";
    }

    private static String input(String tag, String name, String block) {
        return "<" + tag + " name=\"" + name + "\">" + block + "</" + tag + ">";
    }

    private static String fly(String direction, int amount) {
        // fly("forward", 10) gives a fly_direction block with DIR fly_forward and AMOUNT 10.
        return block("fly_direction", field("DIR", "fly_" + direction) + field("AMOUNT", amount));
    }

    private static String compare(String op, int a, int b) {
        // Both operands are plain math_number blocks, so compare("GT", 2, 1) reads 2 > 1.
        return block("logic_compare", field("OP", op) + input("value", "A", block("math_number", field("NUM", a)))
                + input("value", "B", block("math_number", field("NUM", b))));
    }

    /** The blocks one after another, each in the one before's next. */
    private static String chain(String... blocks) {
        // Works from the last block backward, each time dropping the closing tag of the block
        // before. For example, chain of a and b gives a's content, then <next>b</next>, then
        // </block>. A single block comes back unchanged, and an empty array throws.
        String chain = blocks[blocks.length - 1];
        for (int i = blocks.length - 2; i >= 0; i--) {
            chain = blocks[i].substring(0, blocks[i].length() - "</block>".length()) + "<next>" + chain + "</next></block>";
        }
        return chain;
    }

    private static Element element(String xml) throws Exception {
        return DocumentHelper.parseText(xml).getRootElement();
    }

    /** Collects the finish events of block programs. */
    public static class Finishes {
        /**
         * EventBus may deliver on another thread while the test thread reads the list, so it uses
         * a copy-on-write list.
         */
        final List<String> events = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(EventMessage event) {
            // The endsWith check matches both "finishExe" and "c06_finishExe".
            if (event.getAction().endsWith("finishExe")) {
                events.add(event.getAction());
            }
        }
    }

    /**
     * Runs a program as Run does, on the C06 interpreter, the MR100 one or the C05 one, and returns
     * the commands it queues for the drone (as Udp9696 records them; C05 frames as type and data)
     * once it has finished, after the given finish events.
     */
    private static List<String> run(String program, String mode, Finishes finishes) throws Exception {
        // The three static send queues are saved and all pointed at one fresh queue, so every
        // interpreter's output lands in it. The finally block restores them even when the
        // assertion fails.
        LinkedBlockingQueue<byte[]> c06Queue = C06UdpClient.outBytesQueues, mr100Queue = MRUdpClient.outBytesQueue,
                c05Queue = SendUdpThread.outBytesQueue;
        LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
        C06UdpClient.outBytesQueues = MRUdpClient.outBytesQueue = SendUdpThread.outBytesQueue = queue;
        // These flags choose the interpreter and its protocol. The pause and repeat flags are
        // static and may still be set from an earlier run, so they are cleared.
        APPManager.isMR100Pro = mode.equals("mr100");
        LogicUtil.isC06 = mode.equals("c06");
        GeneralUtil.isBlockPause = C06GeneralUtil.isBlockPause = FlyUtil.isRepeat = C06FlyUtil.isRepeat = false;
        // Registered before the program starts, so a finish event cannot be missed.
        EventBus.getDefault().register(finishes);
        try {
            Element root = element("<xml>" + program + "</xml>");
            if (LogicUtil.isC06) {
                C06GeneralUtil.doStatement(root);
            } else {
                GeneralUtil.doStatement(root);
            }
            // The queue is read only after a finish event, when the program has queued all of its
            // commands.
            assertTrue(waitFor(() -> !finishes.events.isEmpty(), 5000));
        } finally {
            EventBus.getDefault().unregister(finishes);
            C06UdpClient.outBytesQueues = c06Queue;
            MRUdpClient.outBytesQueue = mr100Queue;
            SendUdpThread.outBytesQueue = c05Queue;
            APPManager.isMR100Pro = false;
        }
        List<String> commands = new ArrayList<>();
        // Iterating a LinkedBlockingQueue leaves it unchanged, and any order among the frames is
        // kept.
        for (byte[] b : queue) {
            // Frames starting 0xCC are recorded as their second byte (signed) and third byte
            // (unsigned), such as "7 1".
            if (b[0] == (byte) 0xCC) {
                commands.add(b[1] + " " + (b[2] & 0xff));
                continue;
            } else if (b[0] != (byte) 0xFA || b[3] != 3 && (b[3] != 2 || b[4] == 0)) {
                continue;  // Sticks and link requests of earlier tests' screens, not the program's.
            }
            // Formatted the same way as Udp9696 formats received packets, so both kinds of test
            // compare the same strings.
            StringBuilder command = new StringBuilder(b[3] + "/" + b[4]);
            for (int i = 5; i < 5 + b[1]; i += 2) {
                command.append(' ').append((short) ((b[i] & 0xff) | b[i + 1] << 8));
            }
            commands.add(command.toString());
        }
        return commands;
    }

    /**
     * Counted, while, repeat and nested loops with break and continue, an if on a comparison, if-else
     * with one branch, and a half-second sleep, on the C06 and the MR100 interpreters: each loop
     * runs as often as it should, the program goes on after it and finishes once.
     */
    @Test
    public void loopsIfsAndSleepsRunAsTheBlocksSayAndTheProgramFinishesOnce() throws Exception {
        // Expected commands, loop by loop. The for loop sends forward 3 times. The breaking for
        // sends one backward. The continuing repeat sends right twice and never its stop. The
        // while sends up once before its break. The repeat with the if sends down once. The nested
        // repeats send forward 20 twice. Both if-else blocks take ELSE, the second having no
        // condition at all. Last comes the lock command.
        String repeat = "controls_repeat_ext";
        String program = chain(
                block("controls_for", field("VAR", "i") + number("FROM", 1) + number("TO", 3) + number("BY", 1)
                        + input("statement", "DO", fly("forward", 10))),
                block("controls_for", field("VAR", "i") + number("FROM", 1) + number("TO", 3) + number("BY", 1)
                        + input("statement", "DO", chain(fly("backward", 10),
                        block("controls_flow_statements", field("FLOW", "BREAK")), fly("stop", 0)))),
                block(repeat, number("TIMES", 2) + input("statement", "DO", chain(fly("right", 10),
                        block("controls_flow_statements", field("FLOW", "CONTINUE")), fly("stop", 0)))),
                block("controls_whileUntil", field("MODE", "WHILE") + input("value", "BOOL",
                        "<shadow type=\"logic_boolean\">" + field("BOOL", "TRUE") + "</shadow>" + compare("GT", 2, 1))
                        + input("statement", "DO", chain(fly("up", 10),
                        block("controls_flow_statements", field("FLOW", "BREAK"))))),
                block(repeat, number("TIMES", 3) + input("statement", "DO", chain(fly("down", 10),
                        block("controls_if", input("value", "IF0", compare("LT", 1, 2)) + input("statement", "DO0",
                                block("controls_flow_statements", field("FLOW", "BREAK"))))))),
                block(repeat, number("TIMES", 2) + input("statement", "DO",
                        block(repeat, number("TIMES", 1) + input("statement", "DO", fly("forward", 20))))),
                block("controls_ifelse", input("value", "IF0", block("logic_boolean", field("BOOL", "FALSE")))
                        + input("statement", "ELSE", fly("left", 40))),
                block("controls_ifelse", input("statement", "ELSE", fly("left", 30))),
                block("thread_sleep", field("SECONDS", 0.5)),
                block("lock", ""));
        List<String> commands = new ArrayList<>(nCopies(3, "3/3 1 10"));
        commands.add("3/3 2 10");
        commands.addAll(nCopies(2, "3/3 4 10"));
        commands.addAll(Arrays.asList("3/3 5 10", "3/3 6 10", "3/3 1 20", "3/3 1 20", "3/3 3 40", "3/3 3 30", "2/2"));
        for (String mode : new String[]{"c06", "mr100"}) {
            Finishes finishes = new Finishes();
            // The same program must produce the same commands on both interpreters; only the name
            // of the finish event differs.
            assertEquals(mode, commands, run(program, mode, finishes));
            assertEquals(mode, Arrays.asList(mode.equals("c06") ? "c06_finishExe" : "finishExe"), finishes.events);
        }
    }

    /** On the C05, an engine block with a power or with open switches its motor on. */
    @Test
    public void c05EngineBlocksSwitchTheMotorsOn() throws Exception {
        // The motor states are static, so they are reset to off before the blocks switch them.
        ProgramUtil.M1 = ProgramUtil.M2 = ProgramUtil.M3 = false;
        String program = chain(block("engine_switch", field("MOTOR", "m1") + field("POWER", 100)),
                block("engine_switch", field("MOTOR", "m2") + field("POWER", "open")));
        // Each engine block queues one 0xCC frame.
        assertEquals(Arrays.asList("7 1", "7 3"), run(program, "c05", new Finishes()));
    }

    /** Math blocks as the block language defines them: degrees, powers, negation, constants. */
    @Test
    public void mathBlocksGiveTheirValues() throws Exception {
        String ninety = number("NUM", 90);
        // The trig blocks work in degrees: SIN of 90 gives 1 and ASIN of 1 gives 90.
        assertEquals(1, MathUtil.math_trig(element(block("math_trig", field("OP", "SIN") + ninety))), 1e-9);
        assertEquals(90, MathUtil.math_trig(element(block("math_trig", field("OP", "ASIN")
                + input("value", "NUM", block("math_number", field("NUM", 1)))))), 1e-9);
        assertEquals(8, MathUtil.math_arithmetic(element(block("math_arithmetic", field("OP", "POWER")
                + number("A", 2) + number("B", 3)))), 0);
        // NEG gives the same result whether its input is a shadow number or a real math_number
        // block.
        assertEquals(-5, MathUtil.math_single(element(block("math_single", field("OP", "NEG") + number("NUM", 5)))), 0);
        assertEquals(-5, MathUtil.math_single(element(block("math_single", field("OP", "NEG")
                + input("value", "NUM", block("math_number", field("NUM", 5)))))), 0);
        assertEquals(1.6180339887, MathUtil.math_constant(element(block("math_constant", field("CONSTANT", "GOLDEN_RATIO")))), 1e-9);
        assertEquals(1.4142135624, MathUtil.math_constant(element(block("math_constant", field("CONSTANT", "SQRT2")))), 1e-9);
        assertEquals(0.7071067812, MathUtil.math_constant(element(block("math_constant", field("CONSTANT", "SQRT1_2")))), 1e-9);
        assertEquals(Double.POSITIVE_INFINITY, MathUtil.math_constant(element(block("math_constant", field("CONSTANT", "INFINITY")))), 0);
    }

    /** Comparisons by each operator, and AND / OR of boolean and comparison blocks. */
    @Test
    public void logicBlocksCompareAndCombine() throws Exception {
        // The result is 1 for true and 0 for false.
        assertEquals(0, LogicUtil.logic_compare(element(compare("LT", 5, 3))), 0);
        assertEquals(1, LogicUtil.logic_compare(element(compare("GT", 5, 3))), 0);
        assertEquals(1, LogicUtil.logic_compare(element(compare("GTE", 5, 5))), 0);
        assertEquals(0, LogicUtil.logic_compare(element(compare("NEQ", 5, 5))), 0);
        String yes = block("logic_boolean", field("BOOL", "TRUE")), no = block("logic_boolean", field("BOOL", "FALSE"));
        // AND and OR accept both logic_boolean blocks and comparisons as inputs.
        assertEquals(1, LogicUtil.logic_operation(element(block("logic_operation", field("OP", "AND")
                + input("value", "A", yes) + input("value", "B", compare("LT", 3, 5))))), 0);
        assertEquals(0, LogicUtil.logic_operation(element(block("logic_operation", field("OP", "AND")
                + input("value", "A", yes) + input("value", "B", no)))), 0);
        assertEquals(1, LogicUtil.logic_operation(element(block("logic_operation", field("OP", "OR")
                + input("value", "A", no) + input("value", "B", compare("EQ", 4, 4))))), 0);
    }

    /** The C06 editor base with the C06 toolbox; its programs are not run here. */
    public static class C06Editor extends C06BlocklyActivity {
        /**
         * Supplies the C06 toolbox and every block definition, with no generation blocks and a
         * callback that ignores the code.
         */
        @Override
        protected String getToolboxConfig() {
            return DefaultBlocks.C06_TOOLBOX_PATH;
        }

        @Override
        protected List<String> getBlockTypes() {
            return DefaultBlocks.getAllBlockDefinitions();
        }

        @Override
        protected List<String> getGenerationBlocks() {
            return new ArrayList<>();
        }

        @Override
        protected CodeGenerationRequest.CodeGeneratorCallback getCodeGeneratorCallback() {
            return xml -> { };
        }
    }

    /** In the C06 editor base, Run starts a program again once the last one has finished. */
    @Test
    public void c06EditorBaseRunsAgainAfterAProgramFinished() throws Exception {
        drone = new Udp9696();
        // The theme is set on the instance before setup, so it is in place when onCreate inflates
        // the layout.
        ActivityController<C06Editor> controller = Robolectric.buildActivity(C06Editor.class);
        controller.get().setTheme(R.style.AppTheme_ActionBar);
        controllers.add(controller.setup());
        C06Editor a = controller.get();
        // The editor must report its link within 4 s, which it gets from the Udp9696 started
        // above.
        assertTrue(waitFor(() -> a.isConnect, 4000));
        // A one-block workspace loaded directly, without building it through toolbox taps.
        a.getController().loadWorkspaceContents(new ByteArrayInputStream("<xml><block type=\"unlock\"/></xml>".getBytes("UTF-8")));
        a.findViewById(R.id.c06_blockly_bar_run).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(a.getString(R.string.action_run_start), toast());
        // Posting the C06 finish event by hand ends the run without waiting for the drone; the
        // editor then shows action_run_end.
        EventBus.getDefault().post(new EventMessage("c06_finishExe"));
        ShadowLooper.idleMainLooper();
        assertEquals(a.getString(R.string.action_run_end), toast());
        // After a finished run, the next click starts a new run instead of pausing.
        a.findViewById(R.id.c06_blockly_bar_run).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(a.getString(R.string.action_run_start), toast());
    }
}
