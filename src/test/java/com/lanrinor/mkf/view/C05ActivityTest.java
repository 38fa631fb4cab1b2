/*
 * Drives C05Activity in Robolectric and reads each control back from a C05Drone that takes control
 * frames on its UDP port, with the app pointed at 127.0.0.1. The drone starts before any screen
 * and stops after the screen is destroyed. start() opens the screen, sets the connected WiFi name
 * and opens the menu, whose WiFi check decides whether controls reach the drone. Frames come from
 * a background thread, so the helpers idle the main looper and poll the drone's fields until a
 * condition holds. The WiFi tests fill the shadow WifiManager's scans and saved networks and walk
 * the fragments the screen adds.
 */
package com.lanrinor.mkf.view;

import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanrinor.mkf.R;
import com.lanrinor.mkf.common.WifiHandle;
import com.lanrinor.mkf.common.WifiSearchAdapter;
import com.lanrinor.mkf.drone.C05Drone;
import com.lanrinor.mkf.presenter.C05PresenterImpl;
import com.lanrinor.mkf.utils.FileUtil;
import com.lanrinor.mkf.widget.JoystickUpDownView;

import org.json.JSONObject;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The C05 flight controls against the stand-in drone on UDP 7888 of 127.0.0.1: each control is read
 * back from what the drone got. Video (port 8887) is C05ActivityVideoTest's, so the drone's video
 * port is left unused here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class C05ActivityTest {
    private C05Drone drone;
    private ActivityController<C05Activity> controller;
    private C05Activity activity;

    @Before
    public void setUp() throws Exception {
        // Set before any screen is built, since the app reads the drone's address from this
        // property.
        System.setProperty("mkf.drone.host", "127.0.0.1");
        // Each media source reports 300 ms with no preparation delay, so players the screen
        // creates can prepare under the shadow.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        drone = new C05Drone(C05Drone.CONTROL_PORT, 0);
        // Listening before the first frame is sent, so no early frame is lost.
        drone.start();
    }

    @After
    public void tearDown() {
        // The finally stops the drone even if teardown of the screen throws, freeing its port for
        // the next test.
        try {
            if (controller != null) {
                controller.pause().stop().destroy();
            }
        } finally {
            drone.stop();
        }
    }

    /** Starts the screen on the WiFi network ssid and opens its menu, which checks the WiFi. */
    private void start(String ssid) throws Exception {
        controller = Robolectric.buildActivity(C05Activity.class).setup();
        activity = controller.get();
        setSsid(ssid);
        // The WiFi name is set after setup, so this click is the check that reads it.
        click(R.id.rl_slide_menu);
        // A closed screen's sender still waits on the shared queue and takes one frame at most.
        someFrames();
    }

    private void setSsid(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // The WiFi check reads the screen's own WifiManager, so the fake connection goes there.
        shadowOf(activity.getWifiHandle().getWifiManager()).setConnectionInfo(info);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Runs the work the click posted before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A stick value as the frames carry it at the current sensitivity. */
    private static int wire(int stick) {
        // Integer division around the 127 centre. At sensitivity 1, wire(255) is 255; at 3 it is
        // 128/3 + 127 = 169, and wire(128) is 1/3 + 127 = 127.
        return (stick - 127) / C05PresenterImpl.sensitiveness + 127;
    }

    private static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // Checks, then sleeps 20 ms after a miss, for up to 5 s of wall time. It returns false on
        // timeout instead of failing, so callers wrap it in assertTrue.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return true;
            }
        }
        return false;
    }

    /** Lets the sender run a few more frames, for checks that something did not change. */
    private void someFrames() throws Exception {
        // goodFrames counts frames the drone accepted; three new ones show the sender has moved
        // past the state under test.
        int frames = drone.goodFrames;
        assertTrue(waitFor(() -> drone.goodFrames >= frames + 3));
    }

    @Test
    public void unlockAndLockReachTheDroneAndSwapTheIcon() throws Exception {
        start("GHOST_C05");
        ImageView icon = activity.findViewById(R.id.iv_unlock);
        // Mode 0 before any unlock.
        assertEquals(0, drone.mode);
        click(R.id.rl_unlock);
        // Unlock clears the drone's lock and sets mode 1; the second click restores lock and mode
        // 0, and the icon follows each time.
        assertTrue(waitFor(() -> !drone.locked && drone.mode == 1));
        assertEquals(R.mipmap.c05_unlock, shadowOf(icon.getDrawable()).getCreatedFromResId());
        click(R.id.rl_unlock);
        assertTrue(waitFor(() -> drone.locked && drone.mode == 0));
        assertEquals(R.mipmap.c05_lock, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void withoutTheDronesWifiUnlockAndCalibrationAskToConnectAndUnlockedCalibrationIsRefused() throws Exception {
        start("HomeNet");
        assertEquals("未连接到可控设备", text(R.id.tv_c05_wifi));
        // Clears earlier dialogs so that getLatestDialog is the one these clicks open.
        ShadowDialog.reset();
        click(R.id.rl_unlock);
        click(R.id.tv_c05_calibration);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Frames keep flowing, but the drone stays locked and gets no calibration.
        someFrames();
        assertTrue(drone.locked);
        assertEquals(0, drone.calibrations);

        setSsid("GHOST_C05");
        // The menu must open again for the new name to be checked.
        click(R.id.rl_slide_menu);
        click(R.id.rl_unlock);
        assertTrue(waitFor(() -> !drone.locked));
        // While unlocked, calibration is refused with a toast and no calibration frame is sent.
        click(R.id.tv_c05_calibration);
        assertEquals("请先上锁", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
        someFrames();
        assertEquals(0, drone.calibrations);
        click(R.id.rl_unlock);
        assertTrue(waitFor(() -> drone.locked));
    }

    @Test
    public void sticksDriveTheChannelsOfTheChosenHandMode() throws Exception {
        start("GHOST_C05");
        View left = activity.findViewById(R.id.js_left);
        View right = activity.findViewById(R.id.js_right);
        float side = left.getWidth();
        // USA: the left stick is yaw and throttle, the right one roll and pitch.
        touch(left, MotionEvent.ACTION_DOWN, side / 2, 0);
        touch(right, MotionEvent.ACTION_DOWN, side, side / 2);
        // Full travel reads 255 before scaling. The untouched axis of each stick is expected at
        // 128, which wire scales like any other value.
        assertTrue(waitFor(() -> drone.throttle == wire(255) && drone.yaw == wire(128)
                && drone.roll == wire(255) && drone.pitch == wire(128)));
        touch(left, MotionEvent.ACTION_UP, side / 2, 0);
        touch(right, MotionEvent.ACTION_UP, side, side / 2);
        // A release returns the channel to 127, the unscaled centre.
        assertTrue(waitFor(() -> drone.throttle == 127 && drone.roll == 127));

        // Japan: the heights swap, the left stick is pitch and the right one throttle.
        click(R.id.tv_japan_mode);
        // The chosen hand mode is marked by a background, and the other has none.
        assertNotNull(activity.findViewById(R.id.tv_japan_mode).getBackground());
        assertNull(activity.findViewById(R.id.tv_usa_mode).getBackground());
        touch(left, MotionEvent.ACTION_DOWN, side / 2, 0);
        // In Japan mode the left stick's top is pitch, and throttle stays at its centre.
        assertTrue(waitFor(() -> drone.pitch == wire(255) && drone.throttle == 127));
        touch(left, MotionEvent.ACTION_UP, side / 2, 0);
        touch(right, MotionEvent.ACTION_DOWN, side / 2, 0);
        assertTrue(waitFor(() -> drone.throttle == wire(255) && drone.pitch == 127));
        touch(right, MotionEvent.ACTION_UP, side / 2, 0);
        click(R.id.tv_usa_mode);
        assertNotNull(activity.findViewById(R.id.tv_usa_mode).getBackground());
        assertNull(activity.findViewById(R.id.tv_japan_mode).getBackground());
        touch(left, MotionEvent.ACTION_DOWN, side / 2, 0);
        // Back in USA mode the left stick drives throttle again.
        assertTrue(waitFor(() -> drone.throttle == wire(255) && drone.pitch == 127));
        touch(left, MotionEvent.ACTION_UP, side / 2, 0);
    }

    @Test
    public void trimsMoveTheirMarkersAndShiftPitchAndRollUpToTheEndOfTheTrack() throws Exception {
        start("GHOST_C05");
        View pitchMarker = activity.findViewById(R.id.iv_signmd_trim1);
        View rollMarker = activity.findViewById(R.id.iv_sign_trim);
        // One trim step is a twentieth of the track's height.
        int step = activity.findViewById(R.id.iv_trimmd_bg).getHeight() / 20;
        // The marker starts half way along its track: ten steps up reach the end, the rest are lost.
        for (int i = 0; i < 12; i++) {
            click(R.id.iv_top_rm_trim1);
        }
        // After twelve clicks the marker sits at the top of its track, with topMargin 0.
        assertEquals(0, ((RelativeLayout.LayoutParams) pitchMarker.getLayoutParams()).topMargin);
        // Ten effective steps take pitch from 127 to 137.
        assertTrue(waitFor(() -> drone.pitch == 137));
        click(R.id.iv_bot_rm_trim1);
        // One step down moves the marker one step back and pitch to 136.
        assertEquals(step, ((RelativeLayout.LayoutParams) pitchMarker.getLayoutParams()).topMargin);
        assertTrue(waitFor(() -> drone.pitch == 136));

        int rollStart = ((RelativeLayout.LayoutParams) rollMarker.getLayoutParams()).leftMargin;
        click(R.id.iv_trim_right);
        assertTrue(waitFor(() -> drone.roll == 128 && drone.pitch == 136));
        click(R.id.iv_trim_left);
        click(R.id.iv_trim_left);
        // Roll trim works the same way: one step right gives 128, two left give 126, one step left
        // of where it began, while pitch keeps its 136.
        assertEquals(rollStart - step, ((RelativeLayout.LayoutParams) rollMarker.getLayoutParams()).leftMargin);
        assertTrue(waitFor(() -> drone.roll == 126 && drone.pitch == 136));
    }

    @Test
    public void sensitivityKnobScalesTheSticksAndItsPlaceIsSavedForTheNextStart() throws Exception {
        start("GHOST_C05");
        View right = activity.findViewById(R.id.js_right);
        View knob = activity.findViewById(R.id.js_up_down);
        float side = right.getWidth();
        float middle = knob.getHeight() / 2f;
        touch(right, MotionEvent.ACTION_DOWN, side / 2, 0);
        // At the top the stick's full travel goes out (level 1), half way a third of it (level 3).
        touch(knob, MotionEvent.ACTION_DOWN, knob.getWidth() / 2f, middle);
        touch(knob, MotionEvent.ACTION_MOVE, knob.getWidth() / 2f, 0);
        touch(knob, MotionEvent.ACTION_UP, knob.getWidth() / 2f, 0);
        // Knob at the top means level 1, so the right stick's top reaches pitch 255 unscaled.
        assertTrue(waitFor(() -> drone.pitch == 255));
        touch(knob, MotionEvent.ACTION_DOWN, knob.getWidth() / 2f, middle);
        touch(knob, MotionEvent.ACTION_UP, knob.getWidth() / 2f, middle);
        // A tap on the knob's middle sets level 3: (255 - 127) / 3 + 127 = 169.
        assertTrue(waitFor(() -> drone.pitch == 128 / 3 + 127));
        touch(right, MotionEvent.ACTION_UP, side / 2, 0);
        // The knob's y is stored as a string under the key "y" in the cache file updowndata.
        String saved = FileUtil.readFile(activity.getCacheDir().getPath() + "/updowndata");
        assertEquals(middle, Float.parseFloat(new JSONObject(saved).getString("y")), 0.01f);

        // A new screen must restore the knob's place from that file.
        controller.pause().stop().destroy();
        start("GHOST_C05");
        // Moves the main looper's clock 300 ms ahead, running work posted with delays up to that.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(middle, ((JoystickUpDownView) activity.findViewById(R.id.js_up_down)).getPositionY(), 0.01f);
    }

    @Test
    public void axesButtonsSetTheDronesAxesAndMarkTheChoice() throws Exception {
        start("GHOST_C05");
        int[] buttons = {R.id.tv_c05_six_axes, R.id.tv_c05_eight_axes, R.id.tv_c05_four_axes};
        int[] axes = {6, 8, 4};
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            int expected = axes[i];
            // Each button sends its own count (6, 8, 4), and only the chosen button keeps a
            // background.
            assertTrue(waitFor(() -> drone.axes == expected));
            for (int button : buttons) {
                assertEquals(button == buttons[i], activity.findViewById(button).getBackground() != null);
            }
        }
    }

    @Test
    public void fixHeightFliesInMode3OnlyWhileUnlocked() throws Exception {
        start("GHOST_C05");
        // While locked, fix height changes nothing the drone sees: mode stays 0.
        click(R.id.iv_fix_height);
        someFrames();
        assertEquals(0, drone.mode);
        click(R.id.rl_unlock);
        // Unlocking with fix height on gives mode 3 instead of 1; turning it off while unlocked
        // drops back to mode 1.
        assertTrue(waitFor(() -> drone.fixHeight && drone.mode == 3 && !drone.locked));
        click(R.id.iv_fix_height);
        assertTrue(waitFor(() -> !drone.fixHeight && drone.mode == 1));
        click(R.id.rl_unlock);
        assertTrue(waitFor(() -> drone.locked));
    }

    @Test
    public void calibrationSendsThreeCalibrationFramesFromEitherButton() throws Exception {
        start("GHOST_C05");
        click(R.id.tv_c05_calibration);
        // Each of the two buttons sends three calibration frames; someFrames then shows that no
        // more follow.
        assertTrue(waitFor(() -> drone.calibrations == 3));
        click(R.id.iv_calibrator);
        assertTrue(waitFor(() -> drone.calibrations == 6));
        someFrames();
        assertEquals(6, drone.calibrations);
    }

    @Test
    public void fullScreenHidesTheControlsAndHoldsTheFramesUntilItIsLeft() throws Exception {
        start("GHOST_C05");
        View controls = activity.findViewById(R.id.ll_control_top);
        click(R.id.iv_full_screen);
        assertEquals(View.INVISIBLE, controls.getVisibility());
        // The 200 ms pause lets frames already in flight arrive before the count is taken; the
        // next 400 ms must then bring none.
        Thread.sleep(200);
        int frames = drone.goodFrames;
        Thread.sleep(400);
        assertEquals(frames, drone.goodFrames);
        click(R.id.iv_full_screen);
        assertEquals(View.VISIBLE, controls.getVisibility());
        // Leaving full screen shows the controls and resumes the frames.
        assertTrue(waitFor(() -> drone.goodFrames >= frames + 3));
    }

    @Test
    public void slideMenuShowsTheConnectionAndHelpNamesTheSticksOfTheHandMode() throws Exception {
        start("GHOST_C05");
        View menu = activity.findViewById(R.id.ll_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals("已连接", text(R.id.tv_c05_wifi));
        // The menu button closes the menu start() opened.
        click(R.id.rl_menu_open);
        assertEquals(View.GONE, menu.getVisibility());
        // A click on the control area leaves a closed menu closed and closes an open one.
        click(R.id.rl_control);
        assertEquals(View.GONE, menu.getVisibility());
        click(R.id.rl_slide_menu);
        click(R.id.rl_control);
        assertEquals(View.GONE, menu.getVisibility());

        View help = activity.findViewById(R.id.rl_help_layout);
        click(R.id.rl_slide_menu);
        // Help opens with the menu closed, and its stick labels follow the hand mode, swapping in
        // Japan mode.
        click(R.id.tv_how_to_use);
        assertEquals(View.VISIBLE, help.getVisibility());
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals("油门杆", text(R.id.tv_left));
        assertEquals("方向杆", text(R.id.tv_right));
        click(R.id.rl_help_layout);
        assertEquals(View.GONE, help.getVisibility());
        click(R.id.tv_japan_mode);
        click(R.id.tv_how_to_use);
        assertEquals("方向杆", text(R.id.tv_left));
        assertEquals("油门杆", text(R.id.tv_right));
        click(R.id.tv_usa_mode);
    }

    private static ScanResult scan(String ssid) {
        // Only the SSID is set; other fields keep their defaults.
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        return result;
    }

    /** Shows the WiFi list (location on, as scanning needs) over the networks around. */
    private WifiFragment openWifiList(String... around) {
        LocationManager location = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        List<ScanResult> results = new ArrayList<>();
        for (String ssid : around) {
            results.add(scan(ssid));
        }
        // The list scans through the application's WifiManager.
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(results);
        // The WiFi label opens the list fragment.
        click(R.id.tv_c05_wifi);
        return fragment(WifiFragment.class);
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        // Idles first so pending fragment transactions are committed; returns the first fragment
        // of the type, or null when there is none.
        ShadowLooper.idleMainLooper();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static List<TextView> rows(WifiFragment list) {
        List<TextView> rows = new ArrayList<>();
        collectRows(list.getView(), rows);
        return rows;
    }

    private static void collectRows(View view, List<TextView> rows) {
        // Depth-first walk that collects every view with the row id, in layout order.
        if (view.getId() == R.id.tv_wifi_search_item) {
            rows.add((TextView) view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectRows(((android.view.ViewGroup) view).getChildAt(i), rows);
            }
        }
    }

    private static TextView row(WifiFragment list, String ssid) {
        for (TextView row : rows(list)) {
            if (row.getText().toString().equals(ssid)) {
                return row;
            }
        }
        // Fails the test when no row shows this name.
        throw new AssertionError("no row " + ssid);
    }

    @Test
    public void wifiListJoinsTheDronesNetworkWithThePasswordAndThenTheControlsReachIt() throws Exception {
        start("HomeNet");
        // The scan includes an empty name and a repeat; the list must drop both.
        WifiFragment list = openWifiList("GHOST_C05", "", "HomeNet", "GHOST_C05");
        assertEquals(Arrays.asList("GHOST_C05", "HomeNet"),
                rows(list).stream().map(row -> row.getText().toString()).collect(Collectors.toList()));

        // A network with no saved configuration asks for a password.
        row(list, "GHOST_C05").performClick();
        EnterPwdFragment password = fragment(EnterPwdFragment.class);
        password.tv_pwd.setText("12345");
        password.getView().findViewById(R.id.btn_pwd_confirm).performClick();
        // Confirm closes the prompt and enables a new configuration.
        assertNull(fragment(EnterPwdFragment.class));
        WifiManager wifi = activity.getWifiHandle().getWifiManager();
        WifiConfiguration config = shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first);
        // Both the name and the password are stored in quotes, with the password as the first WEP
        // key.
        assertEquals("\"GHOST_C05\"", config.SSID);
        assertEquals("\"12345\"", config.wepKeys[0]);

        // The system joins the network; the screen's monitor sees it on its next poll.
        joined("GHOST_C05");
        assertEquals("已连接", text(R.id.tv_c05_wifi));

        // Reopening the menu checks the WiFi again, and after that the controls reach the drone.
        click(R.id.rl_slide_menu);
        click(R.id.rl_unlock);
        assertTrue(waitFor(() -> !drone.locked));
        click(R.id.rl_unlock);
        assertTrue(waitFor(() -> drone.locked));
    }

    /** Waits for the screen's connection monitor to see the network joined and close its dialog. */
    private void joined(String ssid) throws Exception {
        // The connecting fragment must already be showing before the name changes under it.
        WifiConnectingFragment connecting = fragment(WifiConnectingFragment.class);
        setSsid(ssid);
        TextView result = connecting.getView().findViewById(R.id.tv_toast);
        // Both conditions are polled, because the monitor checks on its own schedule.
        assertTrue(waitFor(() -> result.getText().toString().equals("连接成功")));
        assertTrue(waitFor(() -> !connecting.isAdded()));
    }

    @Test
    public void wifiListJoinsOpenAndSavedNetworksAndOnlyToastsForTheCurrentOne() throws Exception {
        start("HomeNet");
        WifiManager wifi = activity.getWifiHandle().getWifiManager();
        // Its own name: the screen's WifiHandle is one per process, its saved networks outlive a test.
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"GHOST_SAVED\"";
        // id is the network id the shadow manager gave the saved configuration.
        int id = wifi.addNetwork(saved);
        WifiFragment list = openWifiList("HomeNet", "OpenNet", "GHOST_SAVED");

        // Clicking the current network only shows a toast.
        row(list, "HomeNet").performClick();
        assertEquals("WIFI已连接", ShadowToast.getTextOfLatestToast());
        // Nothing was enabled: the saved network is still off.
        assertFalse(shadowOf(wifi).isNetworkEnabled(id));

        // No password makes an open network.
        row(list, "OpenNet").performClick();
        // An empty password gives an open configuration: key management NONE, with no WEP key and
        // no pre-shared key.
        fragment(EnterPwdFragment.class).getView().findViewById(R.id.btn_pwd_confirm).performClick();
        WifiConfiguration open = shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first);
        assertEquals("\"OpenNet\"", open.SSID);
        assertTrue(open.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        assertNull(open.wepKeys[0]);
        assertNull(open.preSharedKey);
        joined("OpenNet");

        row(list, "GHOST_SAVED").performClick();
        // A saved network is enabled directly, with no password prompt.
        assertNull(fragment(EnterPwdFragment.class));
        assertTrue(shadowOf(wifi).isNetworkEnabled(id));
        joined("GHOST_SAVED");
    }

    @Test
    public void aDisconnectNoticeStillShowingIsNotStackedAndItsButtonClosesIt() throws Exception {
        start("HomeNet");
        // The menu checks the WiFi each time it opens: a second report while the notice shows.
        click(R.id.rl_menu_open);
        click(R.id.rl_slide_menu);
        // Among all dialogs ever shown, exactly one with the disconnect notice may still be
        // showing, so the second check added none.
        String notice = activity.getString(R.string.DisconnectToast);
        List<Dialog> shown = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && notice.equals(((TextView) d.findViewById(R.id.dialog_message)).getText().toString()))
                .collect(Collectors.toList());
        assertEquals(1, shown.size());
        // The notice's single button must dismiss it.
        shown.get(0).findViewById(R.id.dialog_single).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(shown.get(0).isShowing());
    }

    @Test
    public void aCancelledTouchReleasesTheSticksAndSetsTheSensitivityKnob() throws Exception {
        start("GHOST_C05");
        View left = activity.findViewById(R.id.js_left);
        View right = activity.findViewById(R.id.js_right);
        View knob = activity.findViewById(R.id.js_up_down);
        float side = left.getWidth();
        float middle = knob.getHeight() / 2f;
        // A parent that takes the gesture sends a cancel where the finger would have lifted.
        touch(knob, MotionEvent.ACTION_DOWN, knob.getWidth() / 2f, middle);
        touch(knob, MotionEvent.ACTION_UP, knob.getWidth() / 2f, middle);
        touch(left, MotionEvent.ACTION_DOWN, side / 2, 0);
        touch(right, MotionEvent.ACTION_DOWN, side, side / 2);
        assertTrue(waitFor(() -> drone.throttle == wire(255) && drone.roll == wire(255)));
        touch(left, MotionEvent.ACTION_CANCEL, side / 2, 0);
        touch(right, MotionEvent.ACTION_CANCEL, side, side / 2);
        // Cancel returns both sticks to 127, as a release would.
        assertTrue(waitFor(() -> drone.throttle == 127 && drone.roll == 127));

        // A knob drag ended by a cancel still counts: the knob stays at the top at level 1, so
        // pitch reaches 255.
        touch(knob, MotionEvent.ACTION_DOWN, knob.getWidth() / 2f, middle);
        touch(knob, MotionEvent.ACTION_MOVE, knob.getWidth() / 2f, 0);
        touch(knob, MotionEvent.ACTION_CANCEL, knob.getWidth() / 2f, 0);
        touch(right, MotionEvent.ACTION_DOWN, side / 2, 0);
        assertTrue(waitFor(() -> drone.pitch == 255));
        touch(right, MotionEvent.ACTION_UP, side / 2, 0);
    }

    @Test
    public void aSavedNetworkThatFailsIsJoinedWithTheNewlyTypedPassword() throws Exception {
        start("HomeNet");
        // The system fails to enable the saved network, as after a change of its password.
        WifiHandle wifi = new WifiHandle(activity) {
            @Override
            public boolean enableNetworkExist(WifiConfiguration configuration) {
                return false;
            }
        };
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"GHOST_STALE\"";
        wifi.getWifiManager().addNetwork(saved);
        // A bare TextView given the adapter's click listener acts as a list row, so the click
        // takes the adapter's path for a saved network.
        TextView row = new TextView(activity);
        row.setText("GHOST_STALE");
        new WifiSearchAdapter(activity, new ArrayList<>(), wifi).setListener(row);
        row.performClick();
        // The failed enable must lead to the password prompt.
        EnterPwdFragment password = fragment(EnterPwdFragment.class);
        password.tv_pwd.setText("54321");
        password.getView().findViewById(R.id.btn_pwd_confirm).performClick();
        // The configuration found under that name carries the newly typed password, quoted, as its
        // first WEP key.
        assertEquals("\"54321\"", wifi.WifiConfigIsExsits("GHOST_STALE").wepKeys[0]);
        WifiConnectingFragment connecting = fragment(WifiConnectingFragment.class);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("GHOST_STALE");
        shadowOf(wifi.getWifiManager()).setConnectionInfo(info);
        // Once the handle's manager reports the network joined, the connecting fragment removes
        // itself.
        assertTrue(waitFor(() -> !connecting.isAdded()));
    }
}
