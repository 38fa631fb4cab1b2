/*
 * Runs C05Activity under Robolectric against a C05Drone started fresh for each test. It then
 * checks what the screen's video path produces: decoded Y, U and V planes in GLFrameRenderer, the
 * switch from backdrop to surface after the first frame, a JPEG on the photo button, and an MP4
 * with a cover JPEG on the record button. setUp prepares the host property, the static surface
 * flag and MediaPlayer capture before anything is built. start creates the screen, sets its WiFi
 * SSID and idles the looper. tearDown destroys the screen and lets its video thread drain before
 * the drone stops.
 */
package com.lanrinor.mkf.view;

import android.app.Dialog;
import android.net.wifi.WifiInfo;
import android.view.View;
import android.widget.TextView;

import com.lanrinor.mkf.R;
import com.lanrinor.mkf.drone.C05Drone;
import com.lanrinor.mkf.opengls.GLFrameRenderer;
import com.lanrinor.mkf.utils.APPManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The C05 screen against the stand-in drone on its fixed ports 7888/8887 of 127.0.0.1: the video
 * its own threads receive and decode (through the native stand-in), photos and recordings.
 * Robolectric runs no GL, so the decoded frame is read from GLFrameRenderer's planes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class C05ActivityVideoTest {
    /**
     * Created and started in setUp and stopped in tearDown; tests poll its videoFramesSent counter
     * and its videoClient field while it runs.
     */
    private C05Drone drone;
    /**
     * Stays null until start runs, so tearDown only takes a screen through pause, stop and destroy
     * when a test actually built one.
     */
    private ActivityController<C05Activity> controller;
    /**
     * Holds the shadow of every MediaPlayer created during the test, in creation order, so the
     * newest player is always the last entry.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Captured in start between create and start: true only when the backdrop is visible and the
     * GL surface invisible before any lifecycle step past create.
     */
    private boolean backShownAtCreate;

    @Before
    public void setUp() throws Exception {
        // Set before any screen is built so the app's drone connections go to the local C05Drone.
        System.setProperty("mkf.drone.host", "127.0.0.1");
        // As onDestroy does: a closed video thread of an earlier screen may have set it since.
        C05Activity.showGLSurface = false;
        // Every media source reports a 300 ms duration and a zero preparation delay, so sounds
        // such as the shutter can be prepared and started without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // Registered before the screen exists so players created in onCreate are captured too.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // The drone is started before any screen is created, so it is already running when the
        // screen tries to reach it.
        drone = new C05Drone();
        drone.start();
    }

    @After
    public void tearDown() throws Exception {
        // The finally stops the drone even when destroying the screen or waiting throws.
        try {
            if (controller != null) {
                controller.pause().stop().destroy();
                // The closed video thread ends on the next packet it takes from the shared socket:
                // let the drone send a few more frames so it is gone before the next screen starts.
                int sent = drone.videoFramesSent;
                // The frame count is read after destroy, so the wait needs at least three more
                // frames sent (sent + 3 or more) or the drone dropping its client. The boolean
                // result is ignored, so a 5 s timeout only delays teardown and never fails the
                // test.
                waitFor(() -> drone.videoClient == null || drone.videoFramesSent > sent + 2);
            }
        } finally {
            drone.stop();
        }
    }

    private C05Activity start(String ssid) {
        // Only create runs here, so the backdrop and surface visibility can be read before onStart
        // and onResume change anything.
        controller = Robolectric.buildActivity(C05Activity.class).create();
        C05Activity activity = controller.get();
        backShownAtCreate = activity.findViewById(R.id.rl_full_back).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.sv_showGl).getVisibility() == View.INVISIBLE;
        // visible() attaches the window, so later clicks and global layout work on real views.
        controller.start().postCreate(null).resume().visible();
        // WifiInfo reports SSIDs in double quotes, which is why callers pass quoted names; the
        // info is set on the same WifiManager the screen's wifi helper reads.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(activity.getWifiHandle().getWifiManager()).setConnectionInfo(info);
        // Opening the menu refreshes the WiFi state, as the 4 s poll does.
        activity.findViewById(R.id.rl_slide_menu).performClick();
        // Runs the work the click posted, so the WiFi label and the button state reflect the new
        // SSID before start returns.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** x of the drone's white square on the middle row of the last decoded 320x240 frame, or -1. */
    private static int squareX() {
        // GLFrameRenderer.y is a static buffer written by the decoding side and read here from the
        // test thread; the scan only runs when it holds exactly 320x240 bytes.
        ByteBuffer y = GLFrameRenderer.y;
        for (int x = 0; y != null && y.capacity() == 320 * 240 && x < 320; x++) {
            // Row 120 begins at index 120 * 320 = 38400, so x = 10 reads byte 38410; the byte is
            // masked to 0..255 because Java bytes are signed, and the first pixel above 220 from
            // the left is returned.
            if ((y.get(120 * 320 + x) & 0xff) > 220) {
                return x;
            }
        }
        return -1;
    }

    private static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 5 s, idling the main looper before each check so UI updates
        // posted from background threads land. On timeout it returns false instead of failing, and
        // the caller asserts on the result.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return true;
            }
        }
        return false;
    }

    private static File[] media(String folder, String ending) {
        // An empty folder name lists the media root itself; the filter matches on the name's
        // ending only.
        return new File(APPManager.getMediaPath(), folder).listFiles((dir, name) -> name.endsWith(ending));
    }

    @Test
    public void videoFromTheDroneIsDecodedAndTheFirstFrameShowsTheSurface() throws Exception {
        C05Activity activity = start("\"GHOST-C05\"");
        assertTrue(backShownAtCreate);
        // Frames must be both sent and decoded into a 320x240 plane that shows the square on its
        // middle row.
        assertTrue(waitFor(() -> drone.videoFramesSent > 0 && squareX() >= 0));
        // The chroma planes are a quarter of the luma plane: 160 * 120 = 19200 bytes against 320 *
        // 240 = 76800.
        assertEquals(320 * 240, GLFrameRenderer.y.capacity());
        assertEquals(160 * 120, GLFrameRenderer.u.capacity());
        assertEquals(160 * 120, GLFrameRenderer.v.capacity());
        int x = squareX();
        // A change in the square's position shows that later frames are decoded too, not only the
        // first.
        assertTrue("the square moves as frames arrive", waitFor(() -> squareX() >= 0 && squareX() != x));
        // After a frame arrives, the backdrop is hidden and the GL surface shown, the reverse of
        // what backShownAtCreate recorded.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rl_full_back).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sv_showGl).getVisibility());
        assertTrue(C05Activity.showGLSurface);
    }

    @Test
    public void takePicSavesTheFrameAsJpegWithTheShutterSound() throws Exception {
        C05Activity activity = start("\"GHOST-C05\"");
        assertTrue(waitFor(() -> drone.videoFramesSent > 0 && squareX() >= 0));
        // The photo is checked right after the click with no wait, so saving it finishes within
        // the click.
        activity.findViewById(R.id.iv_take_pic).performClick();
        File[] photos = media("", ".jpeg");
        assertEquals(1, photos.length);
        assertTrue(photos[0].length() > 1000);
        // The shutter player is the most recently created one, so it is taken from the end of the
        // list.
        ShadowMediaPlayer shutter = players.get(players.size() - 1);
        assertEquals(R.raw.shutter, shutter.getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, shutter.getState());
    }

    @Test
    public void recordWritesTheMp4AndItsCoverWhileTheTimeCounts() throws Exception {
        C05Activity activity = start("\"GHOST-C05\"");
        assertTrue(waitFor(() -> drone.videoFramesSent > 0 && squareX() >= 0));
        TextView time = activity.findViewById(R.id.tv_record_time);
        // The first click starts recording; the counter reads 00 : 00 and the status row shows as
        // soon as the looper has run.
        activity.findViewById(R.id.iv_record).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("00 : 00", time.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_status).getVisibility());
        // The .mp4 starts at the next key frame (one a second).
        assertTrue(waitFor(() -> time.getText().toString().equals("00 : 01") && media("", ".mp4").length == 1));
        // The second click stops recording and hides the status row; the MP4 and its cover are
        // then checked on disk.
        activity.findViewById(R.id.iv_record).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_status).getVisibility());
        assertTrue(media("", ".mp4")[0].length() > 1000);
        // The cover JPEG goes to the mp4Pic subfolder, apart from photos kept in the media root.
        File[] covers = media("mp4Pic", ".jpeg");
        assertEquals(1, covers.length);
        assertTrue(covers[0].length() > 1000);
    }

    @Test
    public void withoutTheDronesWifiPhotoAndRecordOnlyAskToConnect() throws Exception {
        // An SSID other than the drone's puts the screen in its not-connected state, shown on the
        // WiFi label.
        C05Activity activity = start("\"HomeNet\"");
        assertEquals("未连接到可控设备", ((TextView) activity.findViewById(R.id.tv_c05_wifi)).getText().toString());
        // Frames keep arriving from the drone even so; the test waits until three have been sent
        // before tapping.
        assertTrue(waitFor(() -> drone.videoFramesSent > 2));
        // Cleared so getLatestDialog only reports a dialog opened by the two taps below.
        ShadowDialog.reset();
        activity.findViewById(R.id.iv_take_pic).performClick();
        activity.findViewById(R.id.iv_record).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Neither tap wrote a photo, a video or a cover.
        assertEquals(0, media("", ".jpeg").length + media("", ".mp4").length + media("mp4Pic", ".jpeg").length);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_status).getVisibility());
    }

    @Test
    public void aRecordingGoesOnThroughAPauseAndTheButtonThenStopsIt() throws Exception {
        C05Activity activity = start("\"GHOST-C05\"");
        assertTrue(waitFor(() -> drone.videoFramesSent > 0 && squareX() >= 0));
        activity.findViewById(R.id.iv_record).performClick();
        ShadowLooper.idleMainLooper();
        // Pause and resume in the middle of a recording; the recording must survive and still
        // produce its MP4.
        controller.pause().resume();
        assertTrue(waitFor(() -> media("", ".mp4").length == 1));
        // This single click stops the recording, which shows the button stayed in its recording
        // state through the pause.
        activity.findViewById(R.id.iv_record).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_status).getVisibility());
        assertTrue(media("", ".mp4")[0].length() > 1000);
    }

    @Test
    public void aNewHeightAloneGivesThePlanesTheNewSize() {
        // Only the height changes: 320x180 gives 57600 luma bytes and 160 * 90 = 14400 bytes for
        // each chroma plane.
        GLFrameRenderer.initDisplay(320, 240);
        GLFrameRenderer.initDisplay(320, 180);
        assertEquals(320 * 180, GLFrameRenderer.y.capacity());
        assertEquals(160 * 90, GLFrameRenderer.v.capacity());
    }
}
