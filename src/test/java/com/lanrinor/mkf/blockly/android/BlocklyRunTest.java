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
import com.lanrinor.mkf.blockly.android.core.SimpleActivity;
import com.lanrinor.mkf.drone.C05Drone;
import com.lanrinor.mkf.utils.APPManager;
import com.lanrinor.mkf.view.C05Activity;
import com.lanrinor.mkf.view.C06ProgramActivity;
import com.lanrinor.mkf.view.MR100Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWifiInfo;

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

import static com.lanrinor.mkf.blockly.android.BlocklyEditorTest.click;
import static com.lanrinor.mkf.blockly.android.BlocklyEditorTest.tap;
import static com.lanrinor.mkf.blockly.android.BlocklyEditorTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs block programs from the editor against the stand-in drones on 127.0.0.1: what each drone
 * receives, the finish, a pause midway and the dashboard.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class BlocklyRunTest {
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private C05Drone c05Drone;
    private Udp9696 drone;

    /**
     * UDP 9696 of the MR100/C06: records their flight (class 2, not the sticks) and program
     * (class 3) commands, and sends the last sender a base frame every 50 ms.
     */
    private static class Udp9696 extends Thread {
        final DatagramSocket socket = new DatagramSocket(9696);
        final List<String> commands = new CopyOnWriteArrayList<>();
        volatile SocketAddress app;

        Udp9696() throws SocketException {
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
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
                    if (b[3] == 3 || b[3] == 2 && b[4] != 0) {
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
        System.setProperty("mkf.drone.host", "127.0.0.1");
        BlocklyEditorTest.bindTcpService();
        APPManager.isMR100Pro = false;
        APPManager.MR100Connect = false;
    }

    @After
    public void tearDown() throws InterruptedException {
        for (ActivityController<?> controller : controllers) {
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
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    private static void setSsid(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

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
        return shadowOf(a.findViewById(R.id.blockly_bar_run).getBackground()).getCreatedFromResId();
    }

    @Test
    public void c05ProgramRunsOnTheDroneFinishesPausesAndLeavesTheSticksFree() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        c05Drone = new C05Drone(C05Drone.CONTROL_PORT, 0);
        c05Drone.start();
        ActivityController<C05Activity> c05 = Robolectric.buildActivity(C05Activity.class).setup();
        controllers.add(c05);
        c05.get().findViewById(R.id.tv_c05_pro).performClick();
        Intent open = shadowOf(c05.get()).getNextStartedActivity();
        assertEquals(SimpleActivity.class.getName(), open.getComponent().getClassName());
        c05.pause().stop();
        SimpleActivity a = editor(SimpleActivity.class, open);
        build(a, "fly_angle DIR=fly_shun ANGLE=90");

        click(a, R.id.blockly_bar_run);
        assertEquals(a.getString(R.string.DisconnectToast), toast());
        setSsid("\"LiteBee Wing 01\"");
        click(a, R.id.blockly_bar_run);
        assertEquals(a.getString(R.string.action_run_start), toast());
        assertEquals(R.mipmap.propasue, runIcon(a));
        assertTrue(waitFor(() -> toast().equals(a.getString(R.string.action_run_end)), 5000));
        // The sender spaces the commands 100 ms apart while the editor is open.
        waitFor(() -> c05Drone.program.size() >= 8, 2000);
        assertEquals(Arrays.asList("unlock", "z 177", "y 177", "y 177", "y 177", "yaw 157", "z 77", "lock"),
                c05Drone.program);
        assertEquals(R.mipmap.ic_play_arrow_white_24dp, runIcon(a));

        // Run again, pause once the drone has the first commands: the rest never comes.
        click(a, R.id.blockly_bar_run);
        assertTrue(waitFor(() -> c05Drone.program.size() > 8, 2000));
        click(a, R.id.blockly_bar_run);
        assertEquals(R.mipmap.ic_play_arrow_white_24dp, runIcon(a));
        waitFor(() -> false, 1500);
        assertEquals(Arrays.asList("unlock", "z 177", "y 177", "y 177", "y 177"),
                c05Drone.program.subList(8, c05Drone.program.size()));
        assertEquals(a.getString(R.string.action_run_start), toast());

        // Back on the C05 screen, the sticks are sent again.
        controllers.remove(1).pause().stop().destroy();
        c05.restart().start().resume();
        int frames = c05Drone.goodFrames;
        assertTrue(waitFor(() -> c05Drone.goodFrames > frames + 3, 3000));
    }

    /** The same program on the MR100 or C06 link; then a second run, paused after the sleep began. */
    private void runAndPause(AbstractBlocklyActivity a) throws Exception {
        build(a, "fly_rotate DIR=fly_cw ANGLE=90");
        drone.commands.clear();
        click(a, R.id.blockly_bar_run);
        assertTrue(waitFor(() -> toast().equals(a.getString(R.string.action_run_end)), 5000));
        assertEquals(R.mipmap.ic_play_arrow_white_24dp, runIcon(a));
        List<String> before = Arrays.asList("2/1", "3/3 5 50", "3/3 1 50", "3/3 1 50", "3/3 1 50");
        List<String> all = new ArrayList<>(before);
        all.addAll(Arrays.asList("3/5 1 90", "3/3 6 50", "2/2"));
        waitFor(() -> drone.commands.size() >= all.size(), 2000);
        assertEquals(all, drone.commands);

        click(a, R.id.blockly_bar_run);
        assertTrue(waitFor(() -> drone.commands.size() >= all.size() + before.size(), 2000));
        click(a, R.id.blockly_bar_run);
        assertEquals(R.mipmap.ic_play_arrow_white_24dp, runIcon(a));
        waitFor(() -> false, 1500);
        assertEquals(before, drone.commands.subList(all.size(), drone.commands.size()));
        assertEquals(a.getString(R.string.action_run_start), toast());
    }

    @Test
    public void c06ProgramRunsOnTheDroneFinishesAndPauses() throws Exception {
        drone = new Udp9696();
        C06ProgramActivity a = editor(C06ProgramActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), C06ProgramActivity.class).putExtra("c06", "c06"));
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
        assertTrue(waitFor(() -> a.findViewById(R.id.show_alt) != null && text(a, R.id.show_alt).equals("1.25"), 3000));
        assertEquals("3.9", text(a, R.id.show_volt));
        assertEquals("-2", text(a, R.id.show_pitch));
        assertEquals("1", text(a, R.id.show_roll));
        assertEquals("30", text(a, R.id.show_yaw));
        assertEquals("50.0", text(a, R.id.show_pointx));
        assertEquals("-25.0", text(a, R.id.show_pointy));
        Canvas canvas = new Canvas();
        a.findViewById(R.id.battery_panel).draw(canvas);
        assertEquals("76%", shadowOf(canvas).getDrawnTextEvent(0).text);
        canvas = new Canvas();
        a.findViewById(R.id.program_battery_captity).draw(canvas);
        RectF body = shadowOf(canvas).getDrawnRect(0).rect, fill = shadowOf(canvas).getDrawnRect(1).rect;
        assertEquals(Color.GREEN, shadowOf(canvas).getDrawnRect(1).paint.getColor());
        // The fill is inset 6 px on each side.
        assertEquals(76, 100 * (fill.right + 5 - body.left) / (body.right - body.left), 2);
    }

    @Test
    public void mr100ProgramFromTheMr100ScreenRunsOnTheDroneFinishesAndPausesAndTheDashShowsTheDrone() throws Exception {
        drone = new Udp9696();
        ActivityController<MR100Activity> mr100 = Robolectric.buildActivity(MR100Activity.class).setup();
        controllers.add(mr100);
        assertTrue(waitFor(() -> APPManager.MR100Connect, 4000));
        mr100.get().findViewById(R.id.mr100_program_img).performClick();
        Intent open = shadowOf(mr100.get()).getNextStartedActivity();
        assertEquals(SimpleActivity.class.getName(), open.getComponent().getClassName());
        mr100.pause().stop();
        SimpleActivity a = editor(SimpleActivity.class, open);
        runAndPause(a);
        dash(a);
    }
}
