/*
 * Checks StartUpActivity in landscape under Robolectric: the version, the model name that follows
 * the banner, which screen each banner item and model button opens under the SpManager first-run
 * flags, the location prompt, the permission request, the first-run guide, and an asset copy that
 * ends after the presenter is destroyed. setUp turns location on, and one test turns it off before
 * start. start stores the first-run flag, builds the activity and idles the looper. nextStarted
 * reads the class of the next launched intent.
 */
package com.lanrinor.mkf.view;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrinor.mkf.R;
import com.lanrinor.mkf.common.SpManager;
import com.lanrinor.mkf.presenter.StartViewPresenterImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class StartUpActivityTest {
    private Application app;

    @Before
    public void setUp() {
        // Location is on by default, so only the test that wants it off changes it.
        app = RuntimeEnvironment.getApplication();
        setLocation(true);
    }

    private void setLocation(boolean on) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The master switch and both providers are set together, so a check on any of them gives
        // the same answer.
        shadowOf(lm).setLocationEnabled(on);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    private StartUpActivity start(boolean firstRun) {
        // Stored before the activity is built, so the flag is already there when the activity is
        // created.
        SpManager.getSpManager().setStartFirst(app, firstRun);
        StartUpActivity activity = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        // Runs what creation posted, such as dialogs or the guide, before the test looks.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private Class<?> nextStarted(StartUpActivity activity) {
        // Each call takes the next started intent from the queue, so successive calls see
        // successive launches; null means nothing was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : classOf(intent);
    }

    private static Class<?> classOf(Intent intent) {
        try {
            // The component's class name is turned into a Class, so tests compare activity
            // classes; an unknown name fails the test.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static RecyclerView bannerList(StartUpActivity activity) {
        // The view with this id holds the list among its children; the first child that is a
        // RecyclerView is returned.
        ViewGroup banner = activity.findViewById(R.id.recycler);
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (banner.getChildAt(i) instanceof RecyclerView) {
                return (RecyclerView) banner.getChildAt(i);
            }
        }
        throw new AssertionError("no list in the banner");
    }

    @Test
    public void showsVersionAndTheCentredModelsName() {
        StartUpActivity activity = start(false);
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.app_info)).getText().toString());
        TextView deviceType = activity.findViewById(R.id.deviceType);
        assertEquals("LiteBee Wing", deviceType.getText().toString());
        RecyclerView list = bannerList(activity);
        // Position 2 is scrolled to smoothly, and 2 seconds of looper time let the scroll settle,
        // so the centred item's name shows.
        list.smoothScrollToPosition(2);
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("Ghost II", deviceType.getText().toString());
    }

    @Test
    public void bannerTapsAndModelButtonsOpenTheirScreens() {
        // With both first-run flags on, the MR100 item and the C05 button open their guide
        // screens.
        SpManager.getSpManager().setMR100First(app, true);
        SpManager.getSpManager().setC05First(app, true);
        StartUpActivity activity = start(false);
        RecyclerView list = bannerList(activity);
        int[] positions = {0, 1, 2};
        Class<?>[] expected = {C06Activity.class, C01Activity.class, guideMR100Activity.class};
        for (int i = 0; i < positions.length; i++) {
            // Scrolling and idling first makes sure a view holder exists at that position; without
            // it findViewHolderForAdapterPosition can return null.
            list.scrollToPosition(positions[i]);
            ShadowLooper.idleMainLooper();
            list.findViewHolderForAdapterPosition(positions[i]).itemView.performClick();
            assertEquals(expected[i], nextStarted(activity));
        }
        SpManager.getSpManager().setMR100First(app, false);
        // Once the MR100 flag is off, the same item opens MR100Activity directly.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(MR100Activity.class, nextStarted(activity));

        activity.findViewById(R.id.iv_c05).performClick();
        assertEquals(guideC05Activity.class, nextStarted(activity));
        // The C05 button follows its flag in the same way.
        SpManager.getSpManager().setC05First(app, false);
        activity.findViewById(R.id.iv_c05).performClick();
        assertEquals(C05Activity.class, nextStarted(activity));
        activity.findViewById(R.id.iv_c01).performClick();
        assertEquals(C01Activity.class, nextStarted(activity));
    }

    @Test
    public void locationOffAsksToOpenTheLocationSettings() {
        setLocation(false);
        StartUpActivity activity = start(false);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // The positive button closes the dialog and starts the location settings for a result.
        dialog.findViewById(R.id.dialog_positive).performClick();
        assertFalse(dialog.isShowing());
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
    }

    @Test
    public void locationOnShowsNoDialogAndThePermissionsAreRequested() {
        StartUpActivity activity = start(false);
        // With location on, no dialog has been shown at all.
        assertNull(ShadowDialog.getLatestDialog());
        // The request goes out through the stand-in's fragment, as the system's request intent.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        String[] asked = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.CAMERA));
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.ACCESS_COARSE_LOCATION));
    }

    @Test
    public void firstRunGuideLightsC01ThenC05AndIsNotShownAgain() {
        StartUpActivity activity = start(true);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The guide is added to the decor view last, so it is its last child.
        View overlay = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(overlay.getClass().getName().startsWith("zhy.com.highlight"));
        // After a tap on C01 the guide stays and the first-run flag is still set.
        tapOn(overlay, activity.findViewById(R.id.iv_c01));
        assertTrue(overlay.getParent() != null);
        assertTrue(SpManager.getSpManager().getStartFirst(app));
        // After a tap on C05 the guide is removed and the flag is cleared.
        tapOn(overlay, activity.findViewById(R.id.iv_c05));
        assertNull(overlay.getParent());
        assertFalse(SpManager.getSpManager().getStartFirst(app));

        // A later start with the flag off must add no guide.
        StartUpActivity again = start(false);
        ViewGroup decor2 = (ViewGroup) again.getWindow().getDecorView();
        assertFalse(decor2.getChildAt(decor2.getChildCount() - 1).getClass().getName().startsWith("zhy.com.highlight"));
    }

    /**
     * The target's centre is moved into the overlay's coordinates: a target at (300, 200), 100 by
     * 60, under an overlay at (0, 24) gives x = 300 - 0 + 50 = 350 and y = 200 - 24 + 30 = 206.
     */
    private static void tapOn(View overlay, View target) {
        int[] at = new int[2];
        int[] origin = new int[2];
        target.getLocationInWindow(at);
        overlay.getLocationInWindow(origin);
        float x = at[0] - origin[0] + target.getWidth() / 2f;
        float y = at[1] - origin[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void anAssetCopyEndingAfterTheScreenIsGoneTouchesNoView() throws Exception {
        StartUpActivity activity = start(false);
        StartViewPresenterImpl presenter = new StartViewPresenterImpl(activity, activity);
        // The task is an inner class, so it is created on the presenter it reports to.
        StartViewPresenterImpl.CopyfileAsync copy = presenter.new CopyfileAsync();
        copy.execute();
        // The presenter is destroyed while the copy may still be running.
        presenter.onDestroy();
        // Waits up to 5 seconds for the copy; a timeout or an exception in the task fails the
        // test.
        copy.get(5, java.util.concurrent.TimeUnit.SECONDS);
        // Runs the task's posted result, which must touch no view of the destroyed screen.
        ShadowLooper.idleMainLooper();
    }
}
