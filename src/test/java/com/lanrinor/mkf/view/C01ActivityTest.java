/*
 * Drives C01Activity in Robolectric and reads each control back from what a C01Drone received over
 * BluetoothLeService. setUp makes a fresh drone and registers a real service binder for the bind
 * intent, so the activity that open() builds talks to that service. pickFromScan runs the scan
 * screen by hand and returns its result, and connect then waits for the drone's first round of
 * channels. Every wait idles the main looper between polls, because results from the service's
 * threads are posted there. tearDown ends the activity that open created, so each test must call
 * open first.
 */
package com.lanrinor.mkf.view;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrinor.mkf.R;
import com.lanrinor.mkf.drone.C01Drone;
import com.lanrinor.mkf.services.BluetoothLeService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** C01 over Bluetooth LE against the stand-in drone; the app writes one round every 100 ms. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class C01ActivityTest {
    private Application app;
    /**
     * Fresh for each test; its rc array holds the channels of the last round received and is null
     * until one arrives, which the waits below rely on.
     */
    private C01Drone drone;
    private ActivityController<C01Activity> controller;
    private C01Activity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        drone = new C01Drone(app);
        // Robolectric binds no service itself: the binding hands over the real service.
        Intent bind = new Intent(app, BluetoothLeService.class);
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class, bind).create().get();
        // bindService calls made with this intent receive this component name and this binder, so
        // the activity gets the service built above.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, BluetoothLeService.class), service.onBind(bind));
    }

    @After
    public void tearDown() {
        // controller is set only by open, so a test must have opened an activity before this runs.
        controller.pause().stop().destroy();
    }

    private void open(Intent intent) {
        // setup() runs create, start, post-create, resume and visible, so the layout is measured
        // and the bind is requested before the test acts.
        controller = Robolectric.buildActivity(C01Activity.class, intent).setup();
        activity = controller.get();
        // Delivers the posted service connection and other startup work before any click.
        idle();
    }

    private void open() {
        open(new Intent(app, C01Activity.class));
    }

    private static void idle() {
        // Runs the tasks now due on the main looper, where the activity's posted updates land.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(String what, Callable<Boolean> done) throws Exception {
        // Wall-clock time, because the writes come from real threads that need real time to pass.
        // fail throws, so the loop ends there after about 3 s.
        long end = System.currentTimeMillis() + 3000;
        while (true) {
            idle();
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        // getCreatedFromResId gives the id the background was loaded from, so icons are compared
        // as mipmap ids.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** Waits for a round whose channel (0..3 roll, pitch, yaw, throttle, 4..7 AUX1..4) has the value. */
    private void droneSees(final int channel, final int value) throws Exception {
        // Only the latest round is checked, so each test holds a control state until the drone has
        // seen it.
        waitFor("channel " + channel + " = " + value, () -> drone.rc != null && drone.rc[channel] == value);
    }

    /** btn_connect opens the scan screen, which lists the advertising drone; its pick comes back. */
    private ListView pickFromScan() {
        activity.findViewById(R.id.btn_connect).performClick();
        // While disconnected, the button must start the scan screen for a result with request code
        // 1.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);
        // The scan screen is built from the intent C01Activity sent, so any extras in it apply.
        ScanDevicesActivity scan = Robolectric.buildActivity(ScanDevicesActivity.class, request.intent).setup().get();
        ListView list = scan.findViewById(R.id.lv_devices);
        // Row 0 is taken as the drone, the only advertiser here; the click sets the scan screen's
        // result.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Passes the scan screen's result code and intent to C01Activity, as the system would once
        // the scan screen finishes.
        shadowOf(activity).receiveResult(request.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        idle();
        return list;
    }

    private void connect() throws Exception {
        pickFromScan();
        // rc turns non-null only when a write arrives, so this waits for the link plus one round.
        waitFor("the first round", () -> drone.rc != null);
    }

    @Test
    public void fromTheStartScreenTheScanListsTheDroneAndReturnsIt() throws Exception {
        // The iv_c01 click must launch C01Activity, whose intent is then opened exactly as sent.
        StartUpActivity start = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        start.findViewById(R.id.iv_c01).performClick();
        Intent opened = shadowOf(start).getNextStartedActivity();
        assertEquals(C01Activity.class.getName(), opened.getComponent().getClassName());
        open(opened);
        ListView list = pickFromScan();
        assertEquals(1, list.getCount());
        // Each row shows the device name and its address on two lines.
        assertEquals(C01Drone.NAME + "\n" + C01Drone.ADDRESS, list.getItemAtPosition(0));
        assertEquals(Activity.RESULT_OK, shadowOf((Activity) list.getContext()).getResultCode());
        waitFor("the link", () -> drone.connected);
    }

    @Test
    public void connectShowsDisconnectAndEitherSideDroppingTheLinkShowsConnect() throws Exception {
        open();
        connect();
        assertEquals("Disconnect", text(R.id.tv_connect));
        assertEquals(R.mipmap.disconnect, icon(R.id.btn_connect));

        // While connected, the same button disconnects rather than scanning, so no activity is
        // started for a result.
        activity.findViewById(R.id.btn_connect).performClick();
        idle();
        assertEquals(false, drone.connected);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("Connect", text(R.id.tv_connect));
        assertEquals(R.mipmap.connect, icon(R.id.btn_connect));

        connect();
        assertEquals("Disconnect", text(R.id.tv_connect));
        // A drop from the drone's side must also reset the label.
        drone.powerOff();
        idle();
        assertEquals("Connect", text(R.id.tv_connect));
    }

    @Test
    public void armTogglesAux1AndANewLinkStartsDisarmed() throws Exception {
        open();
        connect();
        // A new link starts with AUX1 at 1000. Each lock click flips it to 2000 and back, and the
        // label and icon follow.
        droneSees(4, 1000);
        activity.findViewById(R.id.btn_lock).performClick();
        droneSees(4, 2000);
        assertEquals("Arm", text(R.id.tv_unlock));
        assertEquals(R.mipmap.lock, icon(R.id.btn_lock));
        activity.findViewById(R.id.btn_lock).performClick();
        droneSees(4, 1000);
        assertEquals("Unarm", text(R.id.tv_unlock));
        assertEquals(R.mipmap.unlock, icon(R.id.btn_lock));

        activity.findViewById(R.id.btn_lock).performClick();
        droneSees(4, 2000);
        drone.powerOff();
        idle();
        assertEquals("Unarm", text(R.id.tv_unlock));
        // Cleared so that connect waits for a round from the new link and the check below cannot
        // pass on a value from before the drop.
        drone.rc = null;
        connect();
        // The drone was armed before the drop, yet the new link starts at 1000 again.
        droneSees(4, 1000);
    }

    @Test
    public void launchAndLandSetAux4AndTheirThrottle() throws Exception {
        open();
        connect();
        // Launch sends AUX4 2000 with throttle 1340; the second click sends AUX4 1000 with
        // throttle 1455.
        activity.findViewById(R.id.btn_take_off).performClick();
        droneSees(7, 2000);
        droneSees(3, 1340);
        assertEquals("Land", text(R.id.tv_take_off));
        assertEquals(R.mipmap.landing, icon(R.id.btn_take_off));
        activity.findViewById(R.id.btn_take_off).performClick();
        droneSees(7, 1000);
        droneSees(3, 1455);
        assertEquals("Launch", text(R.id.tv_take_off));
        assertEquals(R.mipmap.take_off, icon(R.id.btn_take_off));
    }

    @Test
    public void headlessTogglesAux2AndItsGreenIcon() throws Exception {
        open();
        connect();
        activity.findViewById(R.id.btn_header_free).performClick();
        droneSees(5, 2000);
        assertEquals(R.mipmap.no_header_green, icon(R.id.btn_header_free));
        activity.findViewById(R.id.btn_header_free).performClick();
        droneSees(5, 1000);
        assertEquals(R.mipmap.no_header, icon(R.id.btn_header_free));
    }

    @Test
    public void fixedAltitudeTogglesAux3AndItsGreenIcon() throws Exception {
        open();
        connect();
        activity.findViewById(R.id.btn_fixed_alt).performClick();
        droneSees(6, 2000);
        assertEquals(R.mipmap.fix_height_green, icon(R.id.btn_fixed_alt));
        activity.findViewById(R.id.btn_fixed_alt).performClick();
        droneSees(6, 1000);
        assertEquals(R.mipmap.fix_height, icon(R.id.btn_fixed_alt));
    }

    @Test
    public void calibrateIsSentOnce() throws Exception {
        open();
        connect();
        activity.findViewById(R.id.btn_calibration).performClick();
        waitFor("the calibration", () -> drone.calibrations == 1);
        // The write count is taken after the calibration is seen; three more writes with the count
        // still at 1 show it went out once.
        final int writes = drone.writes;
        waitFor("three more rounds", () -> drone.writes >= writes + 3);
        assertEquals(1, drone.calibrations);
    }

    @Test
    public void theDronesAttitudeAndVoltageAreShownUntilTheLinkDrops() throws Exception {
        // Raw readings set before the link. angX -35 is shown as roll -3.5 and angY 120 as pitch
        // 12.0, each divided by ten, heading 270 as is, and vbat 37 as 3.7.
        drone.angX = -35;
        drone.angY = 120;
        drone.heading = 270;
        drone.vbat = 37;
        open();
        connect();
        // Only the voltage is awaited; the angles are then asserted directly, so they must be on
        // screen by the time it is.
        waitFor("the voltage", () -> text(R.id.tv_voltage).equals("Voltage: 3.7"));
        assertEquals("Pitch Ang: 12.0", text(R.id.tv_pitch_ang));
        assertEquals("Roll Ang: -3.5", text(R.id.tv_roll_ang));
        assertEquals("Yaw Ang: 270.0", text(R.id.tv_yaw_ang));
        // Once the link drops, the readings reset to zero.
        drone.powerOff();
        idle();
        assertEquals("Pitch Ang: 0.0", text(R.id.tv_pitch_ang));
        assertEquals("Voltage: 0.0", text(R.id.tv_voltage));
    }

    private static void touch(View stick, int action, float x, float y) {
        // Down time and event time are the same instant; the point is in the stick view's own
        // coordinates.
        long now = SystemClock.uptimeMillis();
        stick.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void sticksReachTheDroneAndBothCentreOnRelease() throws Exception {
        open();
        connect();
        View left = activity.findViewById(R.id.jv_left);
        View right = activity.findViewById(R.id.jv_right);
        // Both sticks are taken as square and of the same size, so the left stick's width places
        // points on either one; (w/2, w/2) is the centre.
        float w = left.getWidth();
        touch(left, MotionEvent.ACTION_DOWN, w / 2, w / 2);
        // From the centre to the top edge drives throttle (channel 3) to 2000; the right stick's
        // right edge drives roll (channel 0) to 2000.
        touch(left, MotionEvent.ACTION_MOVE, w / 2, 0);
        touch(right, MotionEvent.ACTION_DOWN, w / 2, w / 2);
        touch(right, MotionEvent.ACTION_MOVE, w, w / 2);
        droneSees(3, 2000);
        droneSees(0, 2000);
        // Pitch and yaw stay at 1500 because each drag moves along one axis only.
        assertEquals(1500, drone.rc[1]);
        assertEquals(1500, drone.rc[2]);
        touch(left, MotionEvent.ACTION_UP, w / 2, 0);
        touch(right, MotionEvent.ACTION_UP, w, w / 2);
        // Lifting either finger returns its channel to the 1500 centre.
        droneSees(3, 1500);
        droneSees(0, 1500);
    }

    @Test
    public void aCancelledTouchCentresTheStick() throws Exception {
        open();
        connect();
        View left = activity.findViewById(R.id.jv_left);
        float w = left.getWidth();
        touch(left, MotionEvent.ACTION_DOWN, w / 2, w / 2);
        touch(left, MotionEvent.ACTION_MOVE, w / 2, 0);
        droneSees(3, 2000);
        // A parent that takes the gesture sends a cancel where the finger would have lifted.
        touch(left, MotionEvent.ACTION_CANCEL, w / 2, 0);
        // The cancel must centre throttle just as a lift does.
        droneSees(3, 1500);
    }
}
