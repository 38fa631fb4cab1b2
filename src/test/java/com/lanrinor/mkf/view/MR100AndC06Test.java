/*
 * Drives the MR100 and C06 control screens under Robolectric against an MR100Drone started on this
 * machine. The tests cover the link and its loss, flight commands, sticks, axes, calibration,
 * firmware upload, voice control, preview, photos and recordings. setUp points the app at the
 * loopback host, gives WifiManager its DHCP info, binds TcpService, registers an H.264 decoder and
 * starts the drone. Each test then opens a screen, acts through click, touchTop, say or signal,
 * and waits with until, which idles the main looper while other threads talk to the drone. open
 * sets controller, activity and back, and close clears them, so one screen is open at a time and
 * tearDown closes it before stopping the drone.
 */
package com.lanrinor.mkf.view;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanrinor.mkf.R;
import com.lanrinor.mkf.opengls.MRGLFrameRenderer;
import com.lanrinor.mkf.drone.MR100Drone;
import com.lanrinor.mkf.opengls.C06GLFrameSurface;
import com.lanrinor.mkf.opengls.MRGLFrameSurface;
import com.lanrinor.mkf.presenter.C06ViewPresenterImpl;
import com.lanrinor.mkf.protocol.FTP;
import com.lanrinor.mkf.services.TcpService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The MR100 and C06 screens against the stand-in drone on this machine (UDP 9696, TCP 4646,
 * video on TCP 7070, FTP 21).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land")
public class MR100AndC06Test {
    private final Application app = RuntimeEnvironment.getApplication();
    private MR100Drone drone;
    /**
     * Null while no screen is open; tearDown checks it to decide whether a screen still has to be
     * closed before the drone stops.
     */
    private ActivityController<? extends Activity> controller;
    private Activity activity;
    /**
     * View id of the open screen's back control, chosen in open and clicked by close; it differs
     * between the two screens.
     */
    private int back;

    @Before
    public void setUp() throws Exception {
        // The drone host property is set to loopback, where the drone started below is reached.
        System.setProperty("mkf.drone.host", "127.0.0.1");
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched on and given DHCP info before any screen opens, so screens that read
        // the Wi-Fi state during creation find it set.
        wifi.setWifiEnabled(true);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f;
        shadowOf(wifi).setDhcpInfo(dhcp);
        // Any bindService call for TcpService gets the binder of a TcpService set up here, so the
        // screens bind to a real service instance inside the test.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TcpService.class),
                Robolectric.setupService(TcpService.class).onBind(null));
        // Robolectric has no H.264 decoder: this one makes every input a grey 320x240 picture.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 16, 320 * 240 * 3 / 2,
                (in, out) -> {
                    // Output buffers are 320*240*3/2 = 115200 bytes and input buffers 1<<16 =
                    // 65536 bytes; the loop fills the whole output buffer and never reads the
                    // input.
                    while (out.hasRemaining()) {
                        out.put((byte) 0x80);
                    }
                }));
        // Started last, after all Android setup, so every test begins with a drone that answers.
        drone = new MR100Drone();
        drone.start();
    }

    @After
    public void tearDown() throws InterruptedException {
        // close needs activity and back, so it runs only when a test left a screen open.
        if (controller != null) {
            close();
        }
        // Stopping the drone after closing the screen lets the screen stop the link first;
        // stopping it earlier would show up as a lost link.
        drone.stop();
        // EventBus posts to the main looper only when its last post has run, so none is left.
        pump(300);
    }

    /** Opens the screen and waits until it is linked: its battery shows, two link checks pass. */
    private void open(Class<? extends Activity> screen) throws InterruptedException {
        // setup() takes the activity through create, start, resume and visible in one call.
        controller = Robolectric.buildActivity(screen).setup();
        activity = controller.get();
        boolean mr100 = screen == MR100Activity.class;
        back = mr100 ? R.id.mr100_back_layout : R.id.c06_back_layout;
        int battery = mr100 ? R.id.battery_text : R.id.c06_battery_text;
        // 80% is the battery the drone reports at start; a test that changes drone.battery does so
        // only after open.
        until(() -> text(battery).equals("80%"));
        // Real time with idling, not idling alone, so the other threads have 2.2 seconds to
        // exchange the link checks.
        pump(2200);
    }

    /** Back, which is what stops the link. */
    private void close() {
        // The back click comes before the lifecycle calls so the screen stops the link; only then
        // are pause, stop and destroy run.
        click(back);
        controller.pause().stop().destroy();
        controller = null;
    }

    @Test
    public void mr100LinkShowsTheDroneAndNoticesItsLoss() throws Exception {
        open(MR100Activity.class);
        // drone.clock is set once the screen has sent its time, which can come after the version.
        until(() -> text(R.id.mr100_version_tv).equals("1.0.0") && drone.clock != null);
        assertTrue(drone.heartbeats > 0);
        // Only the first ten characters, the yyyy-MM-dd part, are compared with today, so the time
        // of day does not matter.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), drone.clock.substring(0, 10));
        // An RSSI of -65 must show the wifi_1 icon.
        signal(-65);
        until(() -> image(R.id.wifi_icon_iv) == R.mipmap.wifi_1);
        View video = activity.findViewById(R.id.mr100_surfaceView);
        until(() -> video.getVisibility() == View.VISIBLE);
        // Stopping the drone while linked is how loss is shown: the battery goes to 00%, the video
        // is hidden and the Wi-Fi icon shows no link.
        drone.stop();
        until(() -> text(R.id.battery_text).equals("00%") && video.getVisibility() == View.INVISIBLE);
        assertEquals(R.mipmap.wifi_ununited, image(R.id.wifi_icon_iv));
    }

    @Test
    public void c06LinkShowsTheDroneAndNoticesItsLoss() throws Exception {
        open(C06ViewActivity.class);
        // The C06 screen shows the version as 1, not the 1.0.0 the MR100 screen shows.
        assertEquals("1", text(R.id.c06_version_tv));
        assertTrue(drone.heartbeats > 0);
        signal(-65);
        until(() -> image(R.id.c06_wifi_icon_iv) == R.mipmap.wifi_1);
        drone.stop();
        until(() -> text(R.id.c06_battery_text).equals("00%"));
        assertEquals(R.mipmap.wifi_ununited, image(R.id.c06_wifi_icon_iv));
    }

    @Test
    public void mr100SdCardStateFollowsTheDrone() throws Exception {
        open(MR100Activity.class);
        until(() -> image(R.id.mr100_sdcard) == R.mipmap.sdcard);
        // Flipped on the drone while linked; the screen must follow without any action on it.
        drone.sdCard = false;
        until(() -> image(R.id.mr100_sdcard) == R.mipmap.sdcard_shut);
    }

    @Test
    public void mr100UnlockTakeOffRotateAndLand() throws Exception {
        open(MR100Activity.class);
        // While locked, take-off shows the unlock prompt; while on the ground, rotation shows the
        // take-off prompt.
        click(R.id.mr100_take_off);
        assertTrue(dialog(R.string.unlock_device) != null);
        click(R.id.mr100_full);
        assertTrue(dialog(R.string.take_off_device) != null);
        // After unlock, take-off opens the slide dialog that slideToFly drives.
        click(R.id.mr100_unlock);
        click(R.id.mr100_take_off);
        slideToFly();
        until(() -> drone.flyMode == MR100Drone.FLYING && image(R.id.mr100_take_off) == R.mipmap.mr100_land);
        // While flying, the same rotate control sends exactly one rotation.
        click(R.id.mr100_full);
        until(() -> drone.rotations == 1);
        // Axes change only on the ground: the screen goes back to what the drone reports.
        click(R.id.mr100_axes6);
        until(() -> checked(R.id.rg_axes) == R.id.mr100_axes4);
        assertEquals(4, drone.axes);
        // A battery of 15 must bring up the low-power dialog while flying.
        drone.battery = 15;
        until(() -> dialog(R.string.lowPower) != null);
        // While flying, the take-off control lands.
        click(R.id.mr100_take_off);
        until(() -> drone.flyMode == MR100Drone.LANDING);
        // Back on the ground after landing, the screen locks again.
        until(() -> drone.flyMode == MR100Drone.GROUND && image(R.id.mr100_unlock) == R.mipmap.c05_lock);
    }

    @Test
    public void c06UnlockTakeOffRotateAndLand() throws Exception {
        open(C06ViewActivity.class);
        click(R.id.c06_take_off);
        assertTrue(dialog(R.string.unlock_device) != null);
        click(R.id.c06_locat);
        assertTrue(dialog(R.string.take_off_device) != null);
        click(R.id.c06_unlock);
        click(R.id.c06_take_off);
        slideToFly();
        until(() -> drone.flyMode == MR100Drone.FLYING && image(R.id.c06_take_off) == R.mipmap.mr100_land);
        click(R.id.c06_locat);
        until(() -> drone.rotations == 1);
        drone.battery = 15;
        until(() -> dialog(R.string.lowPower) != null);
        click(R.id.c06_take_off);
        until(() -> drone.flyMode == MR100Drone.LANDING);
        until(() -> drone.flyMode == MR100Drone.GROUND && image(R.id.c06_unlock) == R.mipmap.c05_lock);
    }

    @Test
    public void mr100SticksFollowTheHandMode() throws Exception {
        open(MR100Activity.class);
        View left = activity.findViewById(R.id.mr100_left_control);
        touchTop(left, MotionEvent.ACTION_DOWN);
        // In the default hand mode the left stick is the throttle, so its top edge gives throttle
        // 1000 and pitch 0.
        until(() -> drone.throttle == 1000 && drone.pitch == 0);
        touchTop(left, MotionEvent.ACTION_UP);
        // Lifting the finger brings the throttle back to 0.
        until(() -> drone.throttle == 0);
        // After the mode switch the left stick drives pitch instead, so the same touch gives pitch
        // 1000 and throttle 0.
        click(R.id.jpan_mode);
        touchTop(left, MotionEvent.ACTION_DOWN);
        until(() -> drone.pitch == 1000 && drone.throttle == 0);
        touchTop(left, MotionEvent.ACTION_UP);
    }

    @Test
    public void c06SticksFollowTheHandMode() throws Exception {
        open(C06ViewActivity.class);
        View left = activity.findViewById(R.id.c06_left_control);
        touchTop(left, MotionEvent.ACTION_DOWN);
        until(() -> drone.throttle == 1000 && drone.pitch == 0);
        touchTop(left, MotionEvent.ACTION_UP);
        until(() -> drone.throttle == 0);
        click(R.id.c06_jpan_mode);
        touchTop(left, MotionEvent.ACTION_DOWN);
        until(() -> drone.pitch == 1000 && drone.throttle == 0);
        touchTop(left, MotionEvent.ACTION_UP);
    }

    @Test
    public void mr100AxesAreSentAndReadBack() throws Exception {
        open(MR100Activity.class);
        // The screen is left alone until the drone's answer is in: it would take the report it
        // still holds (4 axes) for a change and send that back.
        activity.findViewById(R.id.mr100_axes6).performClick();
        // A busy wait of up to 5 s real time that does not idle the main looper, so the screen
        // handles no old report while the drone takes the new value.
        for (long end = System.currentTimeMillis() + 5000; drone.axes != 6 && System.currentTimeMillis() < end; ) {
            Thread.sleep(5);
        }
        // Another 100 ms for the drone's answer before until starts idling the looper.
        Thread.sleep(100);
        until(() -> drone.axes == 6 && checked(R.id.rg_axes) == R.id.mr100_axes6);
        // Changed on the drone side; the radio group must take it up from the next report.
        drone.axes = 8;
        until(() -> checked(R.id.rg_axes) == R.id.mr100_axes8);
    }

    @Test
    public void c06AxesAreSent() throws Exception {
        open(C06ViewActivity.class);
        click(R.id.c06_axes8);
        until(() -> drone.axes == 8);
    }

    @Test
    public void mr100CalibrationShowsItsProgressToTheEnd() throws Exception {
        open(MR100Activity.class);
        ProgressBar bar = activity.findViewById(R.id.progress);
        click(R.id.mr100_calibration_layout);
        // During calibration the progress bar shows a value above 0 and the photo control is
        // disabled.
        until(() -> bar.getVisibility() == View.VISIBLE && bar.getProgress() > 0);
        assertFalse(activity.findViewById(R.id.mr100_take_photo).isEnabled());
        until(() -> toasted(R.string.calibrate_ok));
        // Once calibration ends, the bar is gone again.
        assertEquals(View.GONE, bar.getVisibility());
        // The MR100 drone ends at 100; the C06 test only asks for more than 90.
        assertEquals(100, drone.calibration);
    }

    @Test
    public void c06CalibrationShowsItsProgressToTheEnd() throws Exception {
        open(C06ViewActivity.class);
        ProgressBar bar = activity.findViewById(R.id.c06_progress);
        click(R.id.c06_calibration_layout);
        until(() -> bar.getVisibility() == View.VISIBLE && bar.getProgress() > 0);
        assertFalse(activity.findViewById(R.id.c06_take_photo).isEnabled());
        until(() -> toasted(R.string.calibrate_ok));
        assertEquals(View.GONE, bar.getVisibility());
        assertTrue(drone.calibration > 90);
    }

    @Test
    public void mr100NewerFirmwareIsUploadedAndInstalled() throws Exception {
        open(MR100Activity.class);
        // The update dialog appears on its own after linking, since the drone reports 1.0.0.
        until(() -> dialog(R.string.firmwareUpdate) != null);
        dialog(R.string.firmwareUpdate).findViewById(R.id.dialog_positive).performClick();
        until(() -> toasted(R.string.firmwareUpdate_success));
        // The drone's firmware is 1.0.1 after the upload and install.
        assertEquals("1.0.1", drone.firmware);
    }

    @Test
    public void c06SpokenCommandsFlyFromTheFirst() throws Exception {
        open(C06ViewActivity.class);
        View left = activity.findViewById(R.id.c06_left_control);
        // A finger leaving a stick marks the sticks as released.
        touchTop(left, MotionEvent.ACTION_DOWN);
        touchTop(left, MotionEvent.ACTION_UP);
        click(R.id.c06_voice_control);
        // Opening voice control shows the start prompt in the status text.
        assertEquals(activity.getString(R.string.startVoiceControl), text(R.id.voiceRecongizeTextView));
        say("turn right");
        // A spoken turn sets the yaw for a while and then sets it back to 0.
        until(() -> drone.yaw == 417);
        until(() -> drone.yaw == 0);
        // With the drone unlocked, the spoken take-off makes it fly without the slide dialog.
        click(R.id.c06_unlock);
        say("take off");
        until(() -> drone.flyMode == MR100Drone.FLYING);
        // The status then shows the words that were recognised.
        assertEquals("take off", text(R.id.voiceRecongizeTextView));
    }

    /**
     * Builds a result bundle holding the one phrase and delivers it to the recognizer created
     * last, which is the one the open screen uses.
     */
    private static void say(String words) {
        Bundle said = new Bundle();
        said.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList(words)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(said);
    }

    @Test
    public void mr100PreviewShowsAndPhotoIsSaved() throws Exception {
        open(MR100Activity.class);
        MRGLFrameSurface surface = activity.findViewById(R.id.mr100_surfaceView);
        // The surface must be visible and fully opaque, and its renderer must hold a decoded
        // frame, before a photo is taken.
        until(() -> shows(surface) && drawn(surface.getRenderer()));
        click(R.id.mr100_take_photo);
        // The screen toasts success and the drone counts exactly one photo.
        until(() -> toasted(R.string.exeSuccess) && drone.photos == 1);
        // assertSaved then asks for exactly one non-empty .jpg in the screen's picture folder.
        assertSaved("LiteBee/MR100/picture", ".jpg");
    }

    @Test
    public void c06PreviewShowsAndPhotoIsSaved() throws Exception {
        open(C06ViewActivity.class);
        C06GLFrameSurface surface = activity.findViewById(R.id.c06_surface);
        until(() -> shows(surface) && drawn(surface.getRenderer()));
        click(R.id.c06_take_photo);
        until(() -> toasted(R.string.exeSuccess) && drone.photos == 1);
        assertSaved("LiteBee/C06/picture", ".jpg");
    }

    @Test
    public void mr100RecordingShowsItsTimeAndSavesAnMp4() throws Exception {
        open(MR100Activity.class);
        MRGLFrameSurface surface = activity.findViewById(R.id.mr100_surfaceView);
        until(() -> drawn(surface.getRenderer()));
        click(R.id.mr100_take_vedio);
        // Two seconds hold a key frame, where the file starts.
        until(() -> drone.recording && text(R.id.mr100_recordtime).equals("00 : 02"));
        click(R.id.mr100_take_photo);
        // A photo asked for while recording gives the recording toast.
        until(() -> toasted(R.string.recording));
        click(R.id.mr100_take_vedio);
        // This toast text is a literal string, not a resource, so ShadowToast is asked directly.
        until(() -> !drone.recording && ShadowToast.showedCustomToast("Recording saved", R.id.toast_text));
        assertSaved("LiteBee/MR100/mp4", ".mp4");
    }

    @Test
    public void c06RecordingShowsItsTimeAndSavesAnMp4() throws Exception {
        open(C06ViewActivity.class);
        C06GLFrameSurface surface = activity.findViewById(R.id.c06_surface);
        until(() -> drawn(surface.getRenderer()));
        click(R.id.c06_take_vedio);
        until(() -> drone.recording && text(R.id.c06_recordtime).equals("00 : 02"));
        click(R.id.c06_take_vedio);
        until(() -> !drone.recording && ShadowToast.showedCustomToast("Recording saved", R.id.toast_text));
        assertSaved("LiteBee/C06/mp4", ".mp4");
    }

    @Test
    public void eachScreenGetsTheLinkAndVideoAfterTheOther() throws Exception {
        open(C06ViewActivity.class);
        until(() -> drawn(((C06GLFrameSurface) activity.findViewById(R.id.c06_surface)).getRenderer()));
        close();
        open(MR100Activity.class);
        until(() -> drawn(((MRGLFrameSurface) activity.findViewById(R.id.mr100_surfaceView)).getRenderer()));
        close();
        open(C06ViewActivity.class);
        until(() -> drawn(((C06GLFrameSurface) activity.findViewById(R.id.c06_surface)).getRenderer()));
    }

    /**
     * Every click goes through here so the looper is idled after each one.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        // ButterKnife takes the next click only after a post to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the ImageView's drawable was created from, so icons are compared by
     * resource id.
     */
    private int image(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private int checked(int group) {
        return ((RadioGroup) activity.findViewById(group)).getCheckedRadioButtonId();
    }

    private boolean toasted(int text) {
        return ShadowToast.showedCustomToast(activity.getString(text), R.id.toast_text);
    }

    /**
     * Searches every dialog shown so far and returns the first that is still showing with the
     * given message; tests use null both to wait and to assert.
     */
    private Dialog dialog(int text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(R.id.dialog_message);
            if (d.isShowing() && message != null && message.getText().toString().equals(activity.getString(text))) {
                return d;
            }
        }
        return null;
    }

    /**
     * Sets the slider of the latest dialog to 90, as a slide by hand would.
     */
    private static void slideToFly() {
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.fly_sild_ture)).setProgress(90);
    }

    /**
     * Puts the RSSI into the connection info and broadcasts RSSI_CHANGED_ACTION, so the screen
     * reads the new value.
     */
    private void signal(int rssi) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setRssi(rssi);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
    }

    /** A finger at the middle of the stick's top edge, which the stick reads as 0 across, 1000 up. */
    private static void touchTop(View stick, int action) {
        // x is half the stick width, for example 100 for a stick 200 wide, and y is 0; both event
        // times are 0 and there is no meta state.
        stick.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, stick.getWidth() / 2f, 0, 0));
    }

    private static boolean shows(GLSurfaceView surface) {
        // Alpha is compared exactly with 1, so a surface still fading in does not count as
        // showing.
        return surface.getVisibility() == View.VISIBLE && surface.getAlpha() == 1;
    }

    /** The renderer holds a decoded picture to draw. */
    private static boolean drawn(Object renderer) {
        try {
            // A renderer not yet created counts as not drawn, so until keeps waiting.
            if (renderer == null) {
                return false;
            }
            // The field is declared on MRGLFrameRenderer, so this works only for instances of it
            // or its subclasses; any other object makes getBoolean throw IllegalArgumentException,
            // which is not caught here.
            Field hasFrame = MRGLFrameRenderer.class.getDeclaredField("hasFrame");
            hasFrame.setAccessible(true);
            return hasFrame.getBoolean(renderer);
        } catch (ReflectiveOperationException e) {
            // A missing field or blocked access ends the test as an assertion failure.
            throw new AssertionError(e);
        }
    }

    private static void assertSaved(String folder, String type) {
        // listFiles returns null when the folder is missing, and the length check then throws.
        File[] files = new File(Environment.getExternalStorageDirectory(), folder).listFiles();
        // Exactly one file: the folder must start empty, so a second save in the same run fails
        // here.
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(type) && files[0].length() > 0);
    }

    /**
     * Idles the main looper about every 10 ms for the given real time, with no condition to stop
     * early, so the other threads keep running in between.
     */
    private static void pump(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void until(BooleanSupplier done) throws InterruptedException {
        // Every wait gets 8 seconds of real time from its own start.
        long end = System.currentTimeMillis() + 8000;
        // The looper is idled before the first check, so work already posted counts at once.
        for (shadowOf(Looper.getMainLooper()).idle(); !done.getAsBoolean(); shadowOf(Looper.getMainLooper()).idle()) {
            // On timeout the message carries drone.state(), so the failure shows what the drone
            // last held.
            assertTrue("timed out, drone: " + drone.state(), System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    @Test
    public void c06FirmwareFileIsCopiedFromTheAssets() throws Exception {
        open(C06ViewActivity.class);
        C06ViewActivity screen = (C06ViewActivity) activity;
        // A new presenter is built on the open screen just to get the path; the file there must be
        // named 1.0.1.zip and be non-empty.
        File firmware = new File(new C06ViewPresenterImpl(screen, screen).getAssetsPath(app));
        assertEquals("1.0.1.zip", firmware.getName());
        assertTrue(firmware.length() > 0);
    }

    @Test
    public void c06PhotoIsTakenWhereTheSystemHasNoClickSound() throws Exception {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
        open(C06ViewActivity.class);
        C06GLFrameSurface surface = activity.findViewById(R.id.c06_surface);
        until(() -> shows(surface) && drawn(surface.getRenderer()));
        click(R.id.c06_take_photo);
        until(() -> toasted(R.string.exeSuccess) && drone.photos == 1);
    }

    @Test
    public void aFirmwareUploadTheDroneRefusesIsReportedAsFailed() throws Exception {
        // A 3-byte file in the cache is enough, since only the drone's answer is checked; the
        // upload goes to the drone started in setUp.
        File firmware = new File(app.getCacheDir(), "1.0.1.zip");
        Files.write(firmware.toPath(), new byte[]{1, 2, 3});
        // The first upload makes a folder of the file's name, where the second cannot store it.
        assertTrue(new FTP().uploadFile(firmware.getPath(), "/1.0.1.zip", total -> { }));
        assertFalse(new FTP().uploadFile(firmware.getPath(), "/", total -> { }));
    }

    @Test
    public void tcpMessagesSplitOrJoinedByTheReadsArriveWhole() throws Exception {
        // The drone is stopped so the test can take the command port itself.
        drone.stop();
        List<String> got = Collections.synchronizedList(new ArrayList<String>());
        TcpService service = Robolectric.setupService(TcpService.class);
        service.setOnReceiveDataListener(got::add);
        // The server socket is open before connect, so the service connects to this test.
        try (ServerSocket server = new ServerSocket(MR100Drone.COMMAND_PORT)) {
            assertTrue(service.connect());
            try (Socket link = server.accept()) {
                OutputStream out = link.getOutputStream();
                // The first write ends in the middle of the first message.
                out.write("{\"CMD\":0,\"PARAM\":{\"M_CARD\":{\"online\":1}".getBytes(StandardCharsets.UTF_8));
                out.flush();
                // The pause makes the first part arrive as a read of its own.
                Thread.sleep(300);
                // The second write finishes the first message and carries all of the second, so
                // one read holds parts of both.
                out.write(",\"FirmWare\":\"1.0.0\"}}{\"REPORT\":0,\"PARAM\":{\"online\":0}}".getBytes(StandardCharsets.UTF_8));
                out.flush();
                until(() -> got.size() >= 2);
            } finally {
                // The service is closed before the server socket, which try-with-resources closes
                // after this block.
                service.close();
            }
        }
        // Exactly two whole messages, in order, with the break between them where the first
        // closing brace ends.
        assertEquals(Arrays.asList("{\"CMD\":0,\"PARAM\":{\"M_CARD\":{\"online\":1},\"FirmWare\":\"1.0.0\"}}",
                "{\"REPORT\":0,\"PARAM\":{\"online\":0}}"), got);
    }

    /** Counts the take-off calls the screen makes on its presenter, passing each call on. */
    private AtomicInteger countTakeOffs(String presenterField) throws Exception {
        // The field's type must be an interface, as Proxy can only implement interfaces; the field
        // is swapped on the live activity.
        Field field = activity.getClass().getDeclaredField(presenterField);
        field.setAccessible(true);
        Object presenter = field.get(activity);
        AtomicInteger takeOffs = new AtomicInteger();
        field.set(activity, Proxy.newProxyInstance(field.getType().getClassLoader(), new Class<?>[]{field.getType()},
                (proxy, method, args) -> {
                    // Only methods named takeOff are counted; every call, counted or not, goes on
                    // to the real presenter.
                    if (method.getName().equals("takeOff")) {
                        takeOffs.incrementAndGet();
                    }
                    try {
                        return method.invoke(presenter, args);
                    } catch (InvocationTargetException e) {
                        // The presenter's own exception is rethrown, not the reflection wrapper,
                        // so the screen sees what it would see without the proxy.
                        throw e.getCause();
                    }
                }));
        return takeOffs;
    }

    @Test
    public void slidingToFlySendsOneTakeOff() throws Exception {
        open(C06ViewActivity.class);
        AtomicInteger takeOffs = countTakeOffs("c06Presenter");
        click(R.id.c06_unlock);
        click(R.id.c06_take_off);
        slideToFly();
        until(() -> drone.flyMode == MR100Drone.FLYING);
        assertEquals(1, takeOffs.get());
        close();
        // The drone stays in the air after the first screen closes, so it is put back on the
        // ground before the MR100 screen opens.
        drone.flyMode = MR100Drone.GROUND;
        open(MR100Activity.class);
        takeOffs = countTakeOffs("mr100Presenter");
        click(R.id.mr100_unlock);
        click(R.id.mr100_take_off);
        slideToFly();
        until(() -> drone.flyMode == MR100Drone.FLYING);
        assertEquals(1, takeOffs.get());
    }

    @Test
    public void mr100FailedFirmwareUploadIsReported() throws Exception {
        open(MR100Activity.class);
        until(() -> dialog(R.string.firmwareUpdate) != null);
        drone.stop();
        dialog(R.string.firmwareUpdate).findViewById(R.id.dialog_positive).performClick();
        ProgressBar bar = activity.findViewById(R.id.progress);
        until(() -> toasted(R.string.firmwareUpdate_fail) && bar.getVisibility() == View.GONE);
    }

    @Test
    public void mr100CalibrationEndReportedFromAnotherThreadIsToasted() throws Exception {
        open(MR100Activity.class);
        // The one-element array carries any throwable out of the thread, where the assertion would
        // be lost.
        Throwable[] thrown = new Throwable[1];
        Thread presenter = new Thread(() -> {
            try {
                ((MR100Activity) activity).updateCorrect(0, false);
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        presenter.start();
        // join makes the thread's work finish before thrown[0] is read.
        presenter.join();
        assertEquals(null, thrown[0]);
        // The toast must still appear once the main looper runs.
        until(() -> toasted(R.string.calibrate_ok));
    }

    @Test
    public void c06VoiceStatusShowsAgainWhenVoiceControlIsReopened() throws Exception {
        open(C06ViewActivity.class);
        View status = activity.findViewById(R.id.voiceRecongizeTextView);
        click(R.id.c06_voice_control);
        click(R.id.c06_voice_control);
        // 2100 ms of looper time, so what closing voice control plans has run by the check below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(View.INVISIBLE, status.getVisibility());
        click(R.id.c06_voice_control);
        assertEquals(View.VISIBLE, status.getVisibility());
        // Closed and opened again at once: the hiding that closing planned does not apply.
        click(R.id.c06_voice_control);
        click(R.id.c06_voice_control);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(View.VISIBLE, status.getVisibility());
    }

    @Test
    public void c06ANewerSpokenCommandIsNotCutShortByTheResetOfTheOneBefore() throws Exception {
        open(C06ViewActivity.class);
        click(R.id.c06_voice_control);
        // Each command holds its stick for two seconds; the second comes one second after the first.
        say("turn right");
        until(() -> drone.yaw == 417);
        // One second of looper time passes, so the first command is still holding the stick when
        // the second comes.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        say("turn left");
        until(() -> drone.yaw == -417);
        // Now 2300 ms after the first command and 1300 ms after the second, so only the first
        // command's reset is due.
        ShadowLooper.idleMainLooper(1300, TimeUnit.MILLISECONDS);
        pump(300);
        // The reset of the first command must leave the second command's yaw in place.
        assertEquals(-417, drone.yaw);
        // 2100 ms after the second command, its own reset is due and the yaw goes to 0.
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        until(() -> drone.yaw == 0);
    }
}
