/*
 * Provides a block-based program editor that subclasses complete by supplying the toolbox, block
 * types, generation blocks and code-generation callback. It also tracks a remote device's link
 * state and telemetry from byte packets delivered through EventBus. onCreate starts a one-second
 * timer, builds the views, creates the helper, configures blocks and loads the toolbox, then
 * restores a snapshot or sets up a fresh workspace. onResume starts the UDP client and the
 * heartbeat and basic senders, and onPause stops them. Parsed packets fill fields that the timer's
 * connection check and the public getters read; while disconnected, every getter returns zero or a
 * placeholder.
 */
package com.lanrinor.mkf.view;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.leon.lfilepickerlibrary.LFilePicker;
import com.lanrinor.mkf.R;
import com.lanrinor.mkf.blockly.android.C06BlocklyHelper;
import com.lanrinor.mkf.blockly.android.codegen.CodeGenerationRequest;
import com.lanrinor.mkf.blockly.android.codegen.LanguageDefinition;
import com.lanrinor.mkf.blockly.android.control.BlocklyController;
import com.lanrinor.mkf.blockly.model.DefaultBlocks;
import com.lanrinor.mkf.blockly.util.C06FlyUtil;
import com.lanrinor.mkf.blockly.util.C06GeneralUtil;
import com.lanrinor.mkf.common.ThreadPool;
import com.lanrinor.mkf.thread.C06SendBasic;
import com.lanrinor.mkf.thread.C06SendHeart;
import com.lanrinor.mkf.thread.C06UdpClient;
import com.lanrinor.mkf.utils.EventMessage;
import com.lanrinor.mkf.utils.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class C06BlocklyActivity extends AppCompatActivity {
  /**
   * Passed to the file picker as its request code and matched in onActivityResult.
   */
  private static final int FILE_SELECT_CODE = 0;
  private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

  protected C06BlocklyHelper helper;

  /**
   * Returning false makes onCreate skip onRestoreSnapshot, so setupWorkspace runs.
   */
  protected boolean shouldRestoreSnapshot(Bundle savedInstanceState) {
    return true;
  }

  /**
   * Returns true only when the helper loads the stream. A missing file returns false and leaves
   * the workspace as it was. Any other failure resets the workspace and deletes the file at that
   * path.
   */
  protected boolean loadWorkspace(String path) {
    try {
      File file = new File(path);
      FileInputStream fileInputStream = new FileInputStream(file);
      helper.loadWorkspaceFromPath(fileInputStream);
      return true;
    } catch (FileNotFoundException e) {
    } catch (Exception e) {
      helper.getController().resetWorkspace();
      new File(path).delete();
    }
    return false;
  }

  /**
   * Inflated with no parent; setupContentView attaches it to the content container itself.
   */
  protected View createWorkspaceView(int container) {
    return getLayoutInflater().inflate(R.layout.blockly_unified_workspace, null);
  }

  protected void configureExtensions() {
    helper.configureExtensions();
  }

  protected void configureCategoryFactories() {
    helper.configureCategoryFactories();
  }

  protected void configureMutators() {
    helper.configureMutators();
  }

  protected void onWorkspaceReset() {

  }

  /**
   * onCreate calls this only when no snapshot was restored.
   */
  protected void setupWorkspace() {
    onWorkspaceReset();
    getController().closeFlyouts();
  }


  @NonNull
  protected abstract String getToolboxConfig();

  protected C06BlocklyHelper createBlocklyHelper() {
    return new C06BlocklyHelper(this);
  }

  @NonNull
  protected LanguageDefinition getLanguageDefinition() {
    return DefaultBlocks.LANGUAGE_DEFINITION;
  }

  @NonNull
  protected abstract List<String> getBlockTypes();

  @NonNull
  protected abstract List<String> getGenerationBlocks();

  @NonNull
  protected abstract CodeGenerationRequest.CodeGeneratorCallback getCodeGeneratorCallback();

  /* Called before helper is created. Put your view initialization here. */
  protected void setupContentView() {
    setContentView(R.layout.drawers_and_action_bar);
    drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    // The workspace view holds the top bar slot and the save panel that the lookups below rely on.
    View contentView = createWorkspaceView(R.id.content_container);

    TopMenu(contentView);
    pro_save_file_view = (RelativeLayout) contentView.findViewById(R.id.pro_save_view);
    file_save_name_et = (EditText) contentView.findViewById(R.id.pro_file_name_et);
    file_save_cancel = (Button) contentView.findViewById(R.id.pro_file_name_cancel);
    file_save_ok = (Button) contentView.findViewById(R.id.pro_file_name_ok);
    file_save_cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        pro_save_file_view.setVisibility(View.GONE);
      }
    });
    file_save_ok.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // An empty name only shows a toast. Otherwise the save runs off the main thread and the
        // panel stays open until the result arrives.
        if (file_save_name_et.getText().toString().isEmpty()) {
          showToast(R.layout.layout_fail_toast, R.string.pro_file_name_empty);
        } else {
          new SaveXmlAsync(file_save_name_et.getText().toString()).execute();
        }
      }
    });

    if (contentView != null) {
      FrameLayout container = (FrameLayout) findViewById(R.id.content_container);
      FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

      // A view that already has a parent cannot be added again, so one already inside the
      // container only gets its layout params updated.
      if (contentView.getParent() != container) {
        container.addView(contentView, fl);
      } else {
        contentView.setLayoutParams(fl);
      }
    }

    // The drawer is set up only when a subclass returns a view.
    drawerView = createDrawerView();
    if (drawerView != null) {
      setupNavigationDrawer();
    }
  }

  protected View createDrawerView() {
    return null;
  }

  /**
   * Gathers the subclass-supplied language, block types, generation blocks and callback into a
   * single helper request.
   */
  protected void startCodeGeneration() {
    helper.requestCodeGeneration(getLanguageDefinition(), getBlockTypes(), getGenerationBlocks(),
        getCodeGeneratorCallback());
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case FILE_SELECT_CODE:
        if (resultCode == RESULT_OK) {
          // The picker runs in single-selection mode, so only the first path of the returned list
          // is loaded.
          List<String> list = data.getStringArrayListExtra("paths");
          loadWorkspace(list.get(0));
        }
        break;
      default:
        break;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    // Back first closes any open flyout. The activity handles back only when there was none to
    // close.
    if (!helper.onBackToCloseFlyouts()) {
      super.onBackPressed();
    }
  }


  public void onClearWorkspace() {
    getController().resetWorkspace();
    onWorkspaceReset();
  }


  public final BlocklyController getController() {
    return helper.getController();
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The timer fires after a 1000 ms delay and then every 1000 ms until onDestroy cancels it.
    if (planHeartCountTimer == null) {
      planHeartCountTimer = new Timer();
    }
    planHeartCountTimer.schedule(new PlaneHeartTask(), 1000, 1000);

    // EventBus refuses a second registration of the same subscriber, hence the check.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
    getSupportActionBar().hide();
    setupContentView();
    // Every later step goes through the helper, so a null helper stops creation here.
    helper = createBlocklyHelper();
    if (helper == null) {
      throw new IllegalStateException("BlocklyActivityHelper is null. onCreateActivityHelper " +
          "must return a instance.");
    }

    configureBlocks();
    configureCategoryFactories();

    loadToolbox();

    // Because of the short-circuit, onRestoreSnapshot is not called at all when
    // shouldRestoreSnapshot returns false.
    boolean restored =
        shouldRestoreSnapshot(savedInstanceState) && getController().onRestoreSnapshot(
            savedInstanceState);
    if (!restored) {
      setupWorkspace();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    planHeartCountTimer.cancel();
    EventBus.getDefault().unregister(this);
  }


  @Subscribe(threadMode = ThreadMode.MAIN)  //用来接收post
  public void onEventMainThread(EventMessage event) {

    String eventAction = event.getAction();

    // A received packet is read from the event under the c06_receive_data key and parsed on the
    // main thread.
    if (eventAction.equals("C06_RECEIVE_DATA")) {
      byte[] data = (byte[]) event.get("c06_receive_data", 0);
      if (data != null) {
        processBaseInfo(data);
      }

    } else if (eventAction.equals("c06_finishExe")) {
      blockly_btn_run.setBackgroundResource(R.mipmap.ic_play_arrow_white_24dp);
      showToast(R.layout.layout_toast, R.string.action_run_end);
      // Execution ended on its own, so the run toggle is reset and the next press starts a new
      // run.
      isProPasue = false;
    }
  }


  @Override
  protected void onPause() {
    super.onPause();
    // sendStop relies on getFlyState having created both senders; onResume always runs before
    // onPause, so they exist by then.
    sendStop();
    helper.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // initUdp submits the client to the thread pool, udpStart starts it, and getFlyState then
    // submits both senders.
    initUdp();
    udpStart();
    getFlyState();
    helper.onResume();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    getController().onSaveSnapshot(outState);
  }



  protected DrawerLayout drawerLayout;
  protected View drawerView;
  protected ActionBarDrawerToggle drawerToggle;
  private boolean mUserLearnedDrawer;

  private C06SendBasic c06ProBasic;
  private C06SendHeart c06ProSendHeart;

  /**
   * True while a program run is active. The run button toggles it, and the finish event clears it.
   */
  private boolean isProPasue = false;

  private int battery_capatity = 0;
  private int battery_percent;
  private float high;
  private float raw;
  private float picth;
  private float roll;
  private float uwbX;
  private float uwbY;

  /**
   * Needs at least 56 bytes because the highest offset read is 55. Raw is read from bytes 5-8,
   * pitch from 9-12, roll from 13-16, height from 37-40 and UWB X/Y from 48-55. Battery percent
   * and capacity are single signed bytes at 43 and 44.
   */
  private void getBaseInfo(byte[] data) {
    if (data.length < 56) {
      return;
    }

    // Each valid packet increments this counter, and the one-second check reads it to decide the
    // link state.
    heartCount++;
    battery_percent = data[43];
    battery_capatity = data[44];
    byte[] picthByte = {data[9], data[10], data[11], data[12]};
    picth = getFloat(picthByte);
    byte[] rawByte = {data[5], data[6], data[7], data[8]};
    raw = getFloat(rawByte);
    byte[] rollByte = {data[13], data[14], data[15], data[16]};
    roll = getFloat(rollByte);
    byte[] highByte = {data[37], data[38], data[39], data[40]};
    high = getFloat(highByte);

    byte[] byteUwbX = {data[48], data[49], data[50], data[51]};
    // Stored as a whole number of hundredths: 1.234 becomes 123.4 and rounds to 123.
    uwbX = Math.round(getFloat(byteUwbX) * 100);
    byte[] byteUwbY = {data[52], data[53], data[54], data[55]};
    uwbY = Math.round(getFloat(byteUwbY) * 100);
    // dashfragment exists only from the first dash press until removeFragment, so the display
    // refreshes only while it is set.
    if (dashfragment != null) {
      dashfragment.updateBattery();//更新电池显示
      dashfragment.updateGyro();//更新当前姿态
      dashfragment.updateHigh();//更新当前高度
    }
  }

  /**
   * Zero while disconnected, so stale positions are never reported.
   */
  public float getUwbX() {
    if (!isConnect) {
      return 0;
    }
    return uwbX;
  }

  public float getUwbY() {
    if (!isConnect) {
      return 0;
    }
    return uwbY;
  }

  /**
   * Creates both senders on first use and turns their send flags on; sendStop clears the same
   * flags. Resetting heartLostCount gives the link a fresh count of quiet ticks.
   */
  private void getFlyState() {
    if (c06ProBasic == null) {
      c06ProBasic = new C06SendBasic();
      c06ProSendHeart = new C06SendHeart();
    }
    c06ProSendHeart.isMR100HeartSend = true;
    c06ProBasic.isMr100Send = true;
    heartLostCount = 0;
    if (c06ProSendHeart == null) {
      c06ProSendHeart = new C06SendHeart();
    }
    ThreadPool.threadPool.submit(c06ProSendHeart);
    if (c06ProBasic == null) {
      c06ProBasic = new C06SendBasic();
    }
    ThreadPool.threadPool.submit(c06ProBasic);
  }

  private void sendStop() {
    c06ProSendHeart.isMR100HeartSend = false;
    c06ProBasic.isMr100Send = false;
    // The client is created here if absent, only so that stop can be called on it.
    if (c06UdpClient == null) {
      c06UdpClient = new C06UdpClient();
    }
    c06UdpClient.stop();
  }

  // Little-endian 4 bytes to float.
  private float getFloat(byte[] b) {
    // l is an int, so each compound OR with a long narrows back to int. Each mask also removes the
    // sign extension of the byte just added. Example: bytes {0x00,0x00,0x80,0x3F} give 0x3F800000,
    // which is 1.0f.
    int l;
    l = b[0];
    l &= 0xff;
    l |= ((long) b[1] << 8);
    l &= 0xffff;
    l |= ((long) b[2] << 16);
    l &= 0xffffff;
    l |= ((long) b[3] << 24);
    return Float.intBitsToFloat(l);
  }

  /**
   * Packets counted since the last one-second tick.
   */
  private int heartCount = 0;
  /**
   * Ticks with five or fewer packets. Busy ticks do not reset it; only passing 3, or getFlyState,
   * does.
   */
  private int heartLostCount = 0;

  // Called every second: connected when enough packets arrived, disconnected after repeated silence.
  private void processHeartInfo() {

    // At 10 packets per second, heartCount is 10 at the tick, so the link counts as connected. The
    // fourth quiet tick since the last reset pushes heartLostCount to 4 and drops the connection.
    if (heartCount > 5) {
      isConnect = true;
      heartCount = 0;

    } else {
      heartCount = 0;
      heartLostCount++;

    }
    if (heartLostCount > 3) {
      isConnect = false;
      heartLostCount = 0;

    }
  }

  private void getResponseStutaus(byte[] data) {
    // processBaseInfo guarantees at least 5 bytes, so data[4] is readable here. Subtype 0 carries
    // telemetry, and subtype 4 carries a mode byte at offset 5.
    switch (data[4]) {
      case 0:
        getBaseInfo(data);
        break;
      case 4:
        if (data.length < 6) {
          break;
        }
        int modeValue = data[5];
        getStatusInfo(modeValue);
        break;
    }
  }

  private void getStatusInfo(int modeValue) {
  }


  private void getSystemInfo(byte[] data) {
    byte option = data[4];
  }

  /**
   * A packet is accepted only when it has at least 5 bytes, byte 0 is -6 and byte 2 is 1. Byte 3
   * then selects the system or response branch.
   */
  private void processBaseInfo(byte[] data) {
    if (data == null || data.length < 5) {
      return;
    }
    if (data[0] != -6) {
      return;
    }
    if (data[2] != 1) {
      return;
    }
    switch (data[3]) {
      case 0:
        getSystemInfo(data);
        break;
      case 1:
        getResponseStutaus(data);
        break;
    }
  }

  private void udpStart() {
    if (c06UdpClient == null) {
      c06UdpClient = new C06UdpClient();
    }
    c06UdpClient.start();
  }

  /**
   * Runs on the Timer's own thread, scheduled from onCreate.
   */
  private class PlaneHeartTask extends TimerTask {
    @Override
    public void run() {
      // heartCount and isConnect are kept on the main thread, where the packets are counted.
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          processHeartInfo();
        }
      });
    }
  }

  /**
   * Saves the workspace on a background thread. The helper's result is unboxed as a boolean on the
   * main thread.
   */
  public class SaveXmlAsync extends AsyncTask {
    String fileName;

    public SaveXmlAsync(String fileName) {
      this.fileName = fileName;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
      return helper.saveWorkSpaceXml(fileName);
    }

    @Override
    protected void onPostExecute(Object o) {
      super.onPostExecute(o);
      boolean ifSave = (boolean) o;
      // On failure the save panel stays open, so the user can retry with the same or another name.
      if (ifSave) {
        pro_save_file_view.setVisibility(View.GONE);
        showToast(R.layout.layout_toast, R.string.action_save_success);
      } else {
        showToast(R.layout.layout_fail_toast, R.string.action_save_fail);
      }
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }
  }

  protected void setupNavigationDrawer() {
    DrawerLayout.LayoutParams lp = new DrawerLayout.LayoutParams(
        getResources().getDimensionPixelSize(R.dimen.navigation_drawer_width),
        ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START);
    // Index 1 places the drawer after the content child; DrawerLayout expects the content first.
    drawerLayout.addView(drawerView, 1, lp);
    drawerLayout.setDrawerShadow(R.mipmap.drawer_shadow, Gravity.START);
    drawerToggle =
        new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open,
            R.string.navigation_drawer_close) {
          @Override
          public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
            // Force the activity to update its options menu which will cause
            // `onPrepareOptionsMenu` to be called.
            supportInvalidateOptionsMenu();
          }

          @Override
          public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            if (!mUserLearnedDrawer) {
              mUserLearnedDrawer = true;
              PreferenceManager.getDefaultSharedPreferences(C06BlocklyActivity.this).edit()
                  .putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
            }
            supportInvalidateOptionsMenu();
          }
        };
    // Posting defers the toggle's icon sync until after the current layout work.
    drawerLayout.post(new Runnable() {
      @Override
      public void run() {
        drawerToggle.syncState();
      }
    });
    drawerLayout.addDrawerListener(drawerToggle);
  }

  /**
   * Returns "0000" when disconnected or when the height is zero or below. Otherwise it returns at
   * most the first four characters of the float's text, e.g. 1.2345 gives "1.23" and 12.5 gives
   * "12.5".
   */
  public String getHigh() {
    if (!isConnect) {
      return "0000";
    }
    if (high <= 0) {
      return "0000";
    }
    String highStr = String.valueOf(high);
    return highStr.substring(0, Math.min(4, highStr.length()));
  }

  public String getBattery() {
    if (!isConnect) {
      return "--";
    }
    // Inserts a point before the last digit: 38 gives "3.8" and 120 gives "12.0". A single digit
    // such as 7 gives ".7".
    String capatityStr = String.valueOf(battery_capatity);
    String beforeDot = capatityStr.substring(0, capatityStr.length() - 1);
    String afterDot = capatityStr.substring(capatityStr.length() - 1, capatityStr.length());
    return beforeDot + "." + afterDot;
  }

  public int getBattery_percent() {
    if (!isConnect) {
      return 0;
    }
    return battery_percent;
  }

  public float getPitch() {
    if (!isConnect) {
      return 0;
    }
    return picth;
  }

  public float getRaw() {
    if (!isConnect) {
      return 0;
    }
    return raw;
  }

  public float getRoll() {
    if (!isConnect) {
      return 0;
    }
    return roll;
  }


  private void initUdp() {
    if (c06UdpClient == null) {
      c06UdpClient = new C06UdpClient();
    }
    // Submitting runs the client on the shared pool; udpStart then calls start on the same
    // instance.
    ThreadPool.threadPool.submit(c06UdpClient);
  }


  protected void loadToolbox() {
    helper.reloadToolbox(getToolboxConfig());
  }

  /**
   * The factory is reset to the subclass's block types before extensions and mutators are added to
   * it.
   */
  protected void configureBlocks() {
    final List<String> blockNames = getBlockTypes();
    helper.resetBlockFactory(blockNames); // Reset core blocks.
    configureExtensions();

    configureMutators();
    configureCategoryFactories();
  }


  private Button blockly_btn_run;
  private Button file_save_ok;
  private Button file_save_cancel;
  private EditText file_save_name_et;
  /**
   * Written only by processHeartInfo on the main thread; the run button and all getters check it.
   */
  public boolean isConnect = false;

  private FragmentTransaction fragmentTransaction;
  private FragmentManager fragmentManager;
  private C06DashViewFragment dashfragment;
  private C06UdpClient c06UdpClient;
  private Timer planHeartCountTimer;
  private RelativeLayout pro_save_file_view;

  /**
   * Inflates the top bar into the workspace's bar slot and wires its back, load, dash, save, clear
   * and run buttons.
   */
  private void TopMenu(View view) {

    RelativeLayout blockly_layout = ((RelativeLayout) view.findViewById(R.id.blockly_bar_view));
    LayoutInflater inflater = this.getLayoutInflater();
    View topViewLayout = inflater.inflate(R.layout.c06_blockly_bar, null);
    blockly_layout.addView(topViewLayout);

    Button blockly_btn_back = (Button) topViewLayout.findViewById(R.id.c06_blockly_bar_back);
    blockly_btn_back.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // While the dashboard reports itself visible through its static flag, back removes the
        // dashboard instead of finishing the activity.
        if (C06DashViewFragment.isUserVisible) {
          removeFragment();
        } else {
          finish();
        }
      }
    });

    Button blockly_btn_load = (Button) topViewLayout.findViewById(R.id.c06_blockly_bar_load);
    blockly_btn_load.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showFileChooser();
      }
    });

    Button dash_view = (Button) topViewLayout.findViewById(R.id.c06_dash);
    dash_view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Reuses the existing fragment. It is shown if already added, otherwise added under the
        // "C06Dash" tag in the dash container.
        if (dashfragment == null) {
          dashfragment = new C06DashViewFragment();
        }
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        if (dashfragment.isAdded()) {
          fragmentTransaction.show(dashfragment);
        } else {
          fragmentTransaction.add(R.id.dash_container, dashfragment, "C06Dash");
        }
        fragmentTransaction.commit();
      }
    });

    Button blockly_btn_save = (Button) topViewLayout.findViewById(R.id.c06_blockly_bar_save);
    blockly_btn_save.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The save panel opens only when the workspace has blocks.
        if (getController().getWorkspace().hasBlocks()) {
          pro_save_file_view.setVisibility(View.VISIBLE);
        } else {
          showToast(R.layout.layout_fail_toast, R.string.action_run_fail);
        }
      }
    });

    Button blockly_btn_clear = (Button) topViewLayout.findViewById(R.id.c06_blockly_bar_clear);
    blockly_btn_clear.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onClearWorkspace();
      }
    });

    blockly_btn_run = (Button) topViewLayout.findViewById(R.id.c06_blockly_bar_run);
    blockly_btn_run.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // With a connection, the first press sets isProPasue, clears the pause flag, starts code
        // generation and shows the pause icon. The next press sets the pause flag, stops the delay
        // and restores the play icon. Without a connection, only a toast appears.
        if (isConnect) {
          isProPasue = !isProPasue;
          if (isProPasue) {
            if (getController().getWorkspace().hasBlocks()) {

              showToast(R.layout.layout_toast, R.string.action_run_start);

              C06GeneralUtil.isBlockPause = false;

              startCodeGeneration();
              blockly_btn_run.setBackgroundResource(R.mipmap.propasue);
            } else {
              showToast(R.layout.layout_fail_toast, R.string.action_run_fail);
            }
          } else {
            C06GeneralUtil.isBlockPause = true;
            C06FlyUtil.stopDelay(true);
            blockly_btn_run.setBackgroundResource(R.mipmap.ic_play_arrow_white_24dp);
          }
        } else {
          showToast(R.layout.layout_fail_toast, R.string.DisconnectToast);
        }
      }
    });
  }

  private void removeFragment() {
    fragmentManager = getFragmentManager();
    fragmentTransaction = fragmentManager.beginTransaction();
    if (dashfragment != null) {
      fragmentTransaction.remove(dashfragment);
      // Allowing state loss keeps the commit from failing if it happens after the state was saved.
      fragmentTransaction.commitAllowingStateLoss();
      // Clearing the reference makes the next dash press build a new fragment and stops
      // getBaseInfo from updating this one.
      dashfragment = null;
    }
  }

  private void showFileChooser() {
    // Opens in the Program folder under the external storage root, and the chosen file comes back
    // through onActivityResult.
    String programPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LiteBee/Program";
    new LFilePicker().withActivity(C06BlocklyActivity.this).withRequestCode(FILE_SELECT_CODE).withMutilyMode(false).withStartPath(programPath).start();
  }

  private void showToast(int layout, int stringId) {
    ToastUtils toastUtils = new ToastUtils(C06BlocklyActivity.this, layout, getString(stringId));
    // Builds a new custom-layout toast for each message and passes 500 to show.
    toastUtils.show(500);
  }


}
