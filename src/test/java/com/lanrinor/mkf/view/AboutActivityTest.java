/*
 * Checks that each flight screen's About control opens the About screen showing that screen's
 * model name and "Version 1.0", and that About's back control finishes it. The helper creates the
 * flight activity, clicks About, reads the intent it started, then builds AboutActivity from that
 * intent.
 */
package com.lanrinor.mkf.view;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lanrinor.mkf.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class AboutActivityTest {

    @Before
    public void setUp() {
        // Points the drone host at the loopback address before any activity is built.
        System.setProperty("mkf.drone.host", "127.0.0.1");
    }

    /** Taps the flight screen's About (created only: its network starts in onResume) and checks the About screen. */
    private static void about(Class<? extends Activity> flight, int aboutId, String model) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(flight).create();
        controller.get().findViewById(aboutId).performClick();
        // Runs any main-looper work queued by the click before the started intent is read.
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        // Building from the captured intent gives About the same extras the flight screen sent.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals(model, ((TextView) about.findViewById(R.id.about_model)).getText().toString());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        about.findViewById(R.id.about_back).performClick();
        assertTrue(about.isFinishing());
        // Tears down the flight screen so the next call starts fresh.
        controller.destroy();
    }

    @Test
    public void flightScreensOpenAboutWithTheirModelAndBackCloses() {
        about(C06ViewActivity.class, R.id.c06_about, "LiteBee Wing");
        about(MR100Activity.class, R.id.mr100_about, "Ghost II");
    }
}
