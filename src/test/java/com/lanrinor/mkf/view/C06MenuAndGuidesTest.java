/*
 * Walks the C06 menu and the first-run guides of the C06, C05 and MR100 screens under Robolectric.
 * Each navigation is checked through the intent a screen started, without running the target
 * screen. The first-run flags live in SpManager: a test sets them, runs a guide to its end, and
 * checks that the guide cleared its flag and started its flight screen. walk drives a guide's
 * overlay by tapping each lit target in turn and checks where each tip sits; after the last tap
 * the overlay must be gone and the guide finishing.
 */
package com.lanrinor.mkf.view;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrinor.mkf.R;
import com.lanrinor.mkf.common.SpManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class C06MenuAndGuidesTest {
    private Application app;

    @Before
    public void setUp() {
        System.setProperty("mkf.drone.host", "127.0.0.1");
        app = RuntimeEnvironment.getApplication();
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() runs create through resume and visible, so the screen is laid out before any
        // click or rectangle check.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static Intent next(Activity activity, Class<?> expected) {
        // Takes the recorded start and checks its target class; the intent is returned so the next
        // screen can be built from it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** ButterKnife's clicks stay disabled until the main looper runs, so each click idles it. */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps each target in turn; each step must show one tip beside its lit target. */
    private static void walk(Activity guide, int... targets) {
        ViewGroup decor = (ViewGroup) guide.getWindow().getDecorView();
        // The overlay is the decor view's last child, the view added on top of the screen content.
        ViewGroup overlay = (ViewGroup) decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(overlay.getClass().getName().startsWith("zhy.com.highlight"));
        // 5 dp converted to pixels; the tip must lie this far from its target along the axis on
        // which they are apart.
        float gap = 5 * guide.getResources().getDisplayMetrics().density;
        for (int id : targets) {
            assertEquals(1, overlay.getChildCount());
            Rect target = new Rect();
            Rect tip = new Rect();
            guide.findViewById(id).getGlobalVisibleRect(target);
            overlay.getChildAt(0).getGlobalVisibleRect(tip);
            assertFalse(Rect.intersects(target, tip));
            // dx and dy are the gaps along each axis and are negative where the rectangles overlap
            // on that axis. For example, a tip spanning 100..200 beside a target spanning 0..90
            // gives dx = max(10, -200) = 10. The larger of dx and dy must equal the gap within 1
            // px.
            int dx = Math.max(tip.left - target.right, target.left - tip.right);
            int dy = Math.max(tip.top - target.bottom, target.top - tip.bottom);
            assertEquals(gap, Math.max(dx, dy), 1f);
            long now = SystemClock.uptimeMillis();
            // A down and an up at the same instant at the target's centre form a tap on the
            // overlay, which must move it to the next tip.
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, action, target.exactCenterX(), target.exactCenterY(), 0));
            }
            ShadowLooper.idleMainLooper();
        }
        // After the last target the overlay has taken itself out of the window, and the guide is
        // finishing.
        assertNull(overlay.getParent());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void flightGoesThroughTheGuideOnTheFirstRunOnly() {
        // With the start screen's first-run flag off and C06's on, the start screen shows its list
        // and the C06 guide is due.
        SpManager.getSpManager().setStartFirst(app, false);
        SpManager.getSpManager().setC06First(app, true);
        StartUpActivity startScreen = start(StartUpActivity.class, null);
        ViewGroup banner = startScreen.findViewById(R.id.recycler);
        // The RecyclerView is found by type among the banner's children; its item at position 0
        // opens the C06 menu.
        RecyclerView list = null;
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (banner.getChildAt(i) instanceof RecyclerView) {
                list = (RecyclerView) banner.getChildAt(i);
            }
        }
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        C06Activity menu = start(C06Activity.class, next(startScreen, C06Activity.class));

        click(menu, R.id.c06_start_contronl);
        C06ViewGuideActivity guide = start(C06ViewGuideActivity.class, next(menu, C06ViewGuideActivity.class));
        walk(guide, R.id.c06_take_photo_guide, R.id.c06_take_vedio_guide, R.id.c06_locat_guide,
                R.id.c06_calibration_guide, R.id.c06_setting_guide, R.id.c06_gallery_guide, R.id.c06_unlock_guide,
                R.id.c06_take_off_guide, R.id.c06_left_control_guide, R.id.c06_right_control_guide);
        // The guide cleared the flag, so the second tap on the same button goes straight to the
        // flight screen.
        assertFalse(SpManager.getSpManager().getC06First(app));
        next(guide, C06ViewActivity.class);

        click(menu, R.id.c06_start_contronl);
        next(menu, C06ViewActivity.class);
    }

    @Test
    public void menuOpensTheBlockEditorAndBackFinishes() {
        C06Activity menu = start(C06Activity.class, null);
        click(menu, R.id.c06_start_program);
        // The block editor receives the value c06 under the extra named c06.
        assertEquals("c06", next(menu, C06ProgramActivity.class).getStringExtra("c06"));
        click(menu, R.id.c06_start_back);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void c05AndMr100GuidesWalkTheirTipsThenOpenTheirScreens() {
        // Both flags are set so each guide runs as on a first start.
        SpManager.getSpManager().setC05First(app, true);
        SpManager.getSpManager().setMR100First(app, true);
        guideC05Activity c05 = start(guideC05Activity.class, null);
        walk(c05, R.id.guide_iv_take_pic, R.id.guide_iv_record, R.id.guide_iv_gallery, R.id.guide_iv_calibrator,
                R.id.guide_iv_full_screen, R.id.guide_rl_slide_menu, R.id.js_left, R.id.js_right, R.id.iv_unlock);
        assertFalse(SpManager.getSpManager().getC05First(app));
        next(c05, C05Activity.class);

        guideMR100Activity mr100 = start(guideMR100Activity.class, null);
        walk(mr100, R.id.mr100_takephoto_guide, R.id.mr100_record_guide, R.id.mr100_topshow_guide,
                R.id.mr100_local360_guide, R.id.mr100_calibration_guide, R.id.mr100_setting_guide,
                R.id.mr100_gallery_layout_guide, R.id.mr100_unlock_guide, R.id.takeoff_guide, R.id.mr100_program_guide,
                R.id.mr100_left_control_guide, R.id.mr100_right_control_guide);
        assertFalse(SpManager.getSpManager().getMR100First(app));
        next(mr100, MR100Activity.class);
    }
}
