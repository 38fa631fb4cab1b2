/*
 * Drives the block editors only through their views, in two passes: SimpleActivity and
 * C06ProgramActivity opened with the "c06" extra. Each pass builds a program by tapping toolbox
 * and program rows and saves it under a name. It then clears, lists and reloads it, loads a broken
 * file and deletes the rest, checking toasts, visibility, workspace XML and files on external
 * storage. The static helpers bindTcpService, tap, toast and click are shared with BlocklyRunTest.
 * controller holds the open editor so tearDown can close it if an assertion stops a pass early.
 */
package com.lanrinor.mkf.blockly.android;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrinor.mkf.R;
import com.lanrinor.mkf.blockly.android.core.SimpleActivity;
import com.lanrinor.mkf.services.TcpService;
import com.lanrinor.mkf.view.C06ProgramActivity;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Saving, listing, loading, deleting and clearing programs, in the C05/MR100 editor and in the C06 one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class BlocklyEditorTest {
    /**
     * Non-null only while a pass has its editor open; the pass closes the editor itself and nulls
     * this field, so tearDown never destroys it twice.
     */
    private ActivityController<? extends AbstractBlocklyActivity> controller;

    /** The C06 editor binds TcpService, which looks for the remote at the WiFi gateway. */
    static void bindTcpService() {
        // Gives the shadow WifiManager a DHCP gateway and registers a created TcpService's binder
        // for the Intent naming it. Any bindService for TcpService then connects at once.
        Application app = RuntimeEnvironment.getApplication();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        Intent bind = new Intent(app, TcpService.class);
        TcpService service = Robolectric.buildService(TcpService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, TcpService.class), service.onBind(bind));
    }

    @Before
    public void setUp() {
        // Run before each test, because the C06 editor binds the service while it starts.
        bindTcpService();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Taps a toolbox entry (column 0 of program_space) or a program row (column 1) by its text. */
    static void tap(AbstractBlocklyActivity a, int column, String text) {
        // find searches depth-first and returns the first TextView whose text equals text exactly.
        // The assertion message is the text, so a failure shows which row was missing.
        View view = find(((ViewGroup) a.findViewById(R.id.program_space)).getChildAt(column), text);
        assertNotNull(text, view);
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        // The instanceof test in the loop condition makes leaf views skip the loop and return
        // null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static String toast() {
        // Reads the text of the latest toast from its own view's R.id.toast_text, so it expects
        // toasts with that custom layout.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    static void click(AbstractBlocklyActivity a, int id) {
        // Idling after the click lets posted work, such as toasts and visibility changes, run
        // before the caller asserts.
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static int row(ListView list, String name) {
        // Each row is built through getView with no recycled view and matched on its xml_name
        // text. The result is -1 if no row has that name.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.xml_name)).getText().toString().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void programsAreSavedListedLoadedBackAndDeletedInBothModes() throws Exception {
        // dirs[mode] is where that pass's editor saves: index 0 for SimpleActivity, index 1 for
        // C06ProgramActivity.
        String[] dirs = {"LiteBee/C05Program", "LiteBee/Program"};
        for (int mode = 0; mode < 2; mode++) {
            Class<? extends AbstractBlocklyActivity> editor = mode == 0 ? SimpleActivity.class : C06ProgramActivity.class;
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), editor);
            controller = Robolectric.buildActivity(editor, mode == 0 ? intent : intent.putExtra("c06", "c06")).setup();
            AbstractBlocklyActivity a = controller.get();
            // Saving an empty workspace shows action_run_fail and opens no save view.
            click(a, R.id.blockly_bar_save);
            assertEquals(a.getString(R.string.action_run_fail), toast());

            // After the repeat, tapping its "DO:" row sends the next toolbox block into that
            // input, and the program-end row leads back out. Lock therefore follows the repeat, as
            // the expected XML shows.
            tap(a, 0, "unlock");
            tap(a, 0, "controls_repeat_ext TIMES=(3)");
            tap(a, 1, "DO:");
            tap(a, 0, "fly_direction DIR=fly_forward AMOUNT=50");
            tap(a, 1, a.getString(R.string.blockly_program_end));
            tap(a, 0, "lock");
            // Kept so the reloaded workspace can be compared with it exactly.
            String program = a.getController().getWorkspace().toXml();
            assertEquals("<xml><block type=\"unlock\"><next><block type=\"controls_repeat_ext\"><value name=\"TIMES\">"
                    + "<shadow type=\"math_number\"><field name=\"NUM\">3</field></shadow></value><statement name=\"DO\">"
                    + "<block type=\"fly_direction\"><field name=\"DIR\">fly_forward</field><field name=\"AMOUNT\">50</field>"
                    + "</block></statement><next><block type=\"lock\"/></next></block></next></block></xml>", program);

            click(a, R.id.blockly_bar_save);
            assertEquals(View.VISIBLE, a.findViewById(R.id.pro_save_view).getVisibility());
            // An empty name is refused with pro_file_name_empty, and the save view stays open for
            // the name typed next.
            click(a, R.id.pro_file_name_ok);
            assertEquals(a.getString(R.string.pro_file_name_empty), toast());
            ((EditText) a.findViewById(R.id.pro_file_name_et)).setText("trip");
            click(a, R.id.pro_file_name_ok);
            File dir = new File(Environment.getExternalStorageDirectory(), dirs[mode]);
            // Polls in real time, up to 5 s every 20 ms, idling the main looper so posted work
            // runs, until the save view is GONE.
            for (long end = System.currentTimeMillis() + 5000; a.findViewById(R.id.pro_save_view).getVisibility() != View.GONE
                    && System.currentTimeMillis() < end; Thread.sleep(20)) {
                ShadowLooper.idleMainLooper();
            }
            assertEquals(a.getString(R.string.action_save_success), toast());
            assertTrue(new File(dir, "trip.xml").isFile());
            // A truncated file beside the saved one, so the list should show two rows and the load
            // of a file that does not parse can be tried.
            try (FileWriter bad = new FileWriter(new File(dir, "bad.xml"))) {
                bad.write("<xml><block");
            }

            click(a, R.id.blockly_bar_clear);
            assertFalse(a.getController().getWorkspace().hasBlocks());
            click(a, R.id.blockly_bar_load);
            ListView list = a.findViewById(R.id.xmlfile_listView);
            assertEquals(View.VISIBLE, list.getVisibility());
            assertEquals(2, list.getAdapter().getCount());
            // Rows are looked up by name, so the test does not depend on the order in which files
            // are listed.
            list.performItemClick(null, row(list, "trip.xml"), 0);
            // The editor then snapshots the program 100 ms later.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            assertEquals(program, a.getController().getWorkspace().toXml());
            // The list hides itself after a load.
            assertEquals(View.INVISIBLE, list.getVisibility());

            // A file that is not a program empties the workspace and is deleted.
            click(a, R.id.blockly_bar_load);
            // Assumes the list still holds both rows in the same order, since row was computed on
            // the list shown before this load.
            list.performItemClick(null, row(list, "bad.xml"), 0);
            assertFalse(a.getController().getWorkspace().hasBlocks());
            assertFalse(new File(dir, "bad.xml").exists());

            // Only trip.xml is left, because the broken file was deleted when it was loaded.
            click(a, R.id.blockly_bar_load);
            ListAdapter adapter = list.getAdapter();
            assertEquals(1, adapter.getCount());
            // The row's own delete button removes both the file and the row; the count is read
            // from the same adapter instance.
            adapter.getView(0, null, list).findViewById(R.id.delete_button).performClick();
            assertFalse(new File(dir, "trip.xml").exists());
            assertEquals(0, adapter.getCount());
            // Closed here so the next pass starts with a new editor; the null keeps tearDown from
            // closing it again.
            controller.pause().stop().destroy();
            controller = null;
        }
    }
}
