/*
 * Hosts a Blockly programming workspace for one of two device kinds, chosen in onCreate by whether
 * the launching intent carries a "c06" extra. Nearly every workspace call is routed to either a
 * C06BlocklyHelper or a BlocklyActivityHelper according to that flag. A custom top bar drives
 * loading, saving, clearing, running and a dashboard fragment. A run generates Blockly XML, which
 * programRunner parses and interprets on the shared thread pool; finish events arriving over
 * EventBus reset the run button. Status packets, also delivered through EventBus, are decoded into
 * battery, attitude, height and position fields that the dashboard reads through the public
 * getters, while onResume starts the UDP tasks and onPause autosaves and stops them.
 */
package com.lanrinor.mkf.blockly.android;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.lanrinor.mkf.R;
import com.lanrinor.mkf.blockly.android.codegen.CodeGenerationRequest;
import com.lanrinor.mkf.blockly.android.codegen.LanguageDefinition;
import com.lanrinor.mkf.blockly.android.control.BlocklyController;
import com.lanrinor.mkf.blockly.android.core.SimpleActivity;
import com.lanrinor.mkf.blockly.model.BlocklySerializerException;
import com.lanrinor.mkf.blockly.model.DefaultBlocks;
import com.lanrinor.mkf.blockly.util.C06FlyUtil;
import com.lanrinor.mkf.blockly.util.C06GeneralUtil;
import com.lanrinor.mkf.blockly.util.FlyUtil;
import com.lanrinor.mkf.blockly.util.GeneralUtil;
import com.lanrinor.mkf.blockly.util.LogicUtil;
import com.lanrinor.mkf.common.BatteryView;
import com.lanrinor.mkf.common.LogUtil;
import com.lanrinor.mkf.common.MyCallback;
import com.lanrinor.mkf.common.ThreadPool;
import com.lanrinor.mkf.common.WifiHandle;
import com.lanrinor.mkf.common.XmlFile;
import com.lanrinor.mkf.common.XmlFileAdapter;
import com.lanrinor.mkf.presenter.C06ProgramPresenter;
import com.lanrinor.mkf.presenter.C06ProgramPresenterImpl;
import com.lanrinor.mkf.thread.C06SendBasic;
import com.lanrinor.mkf.thread.C06SendHeart;
import com.lanrinor.mkf.thread.C06UdpClient;
import com.lanrinor.mkf.thread.MR100SendBasic;
import com.lanrinor.mkf.thread.MRSendHeartThread;
import com.lanrinor.mkf.thread.MRUdpClient;
import com.lanrinor.mkf.utils.APPManager;
import com.lanrinor.mkf.utils.EventMessage;
import com.lanrinor.mkf.utils.ToastUtils;
import com.lanrinor.mkf.view.MR100DashViewFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses supply the toolbox name, block types, generator names and the code-generation
 * callback, and may override the create hooks to add a navigation drawer or a preview window.
 */
public abstract class AbstractBlocklyActivity
        extends AppCompatActivity
        implements  MyCallback{

    /**
     * Key of a boolean in the default SharedPreferences; onResume reads it to decide whether to
     * open the drawer, and onDrawerOpened sets it to true once.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * Request code for the file selector
     */
    private static final int FILE_SELECT_CODE = 0;


    /**
     * Root of the inflated workspace layout; the save dialog, leftWindow and program_space are all
     * looked up inside it, so it must exist before TopMenu and the listeners in initContentView
     * run.
     */
    private View content;

    protected DrawerLayout drawerLayout;
    protected ActionBarDrawerToggle drawerToggle;
    protected View navDrawerView;

    private static final String TAG = "AbstractBlocklyActivity";
    private boolean mUserLearnedDrawer;

    /**
     * Only one of the two helpers is created in onCreate, the one matching isC06Pro; the other
     * stays null, so every use is guarded by the same flag.
     */
    protected BlocklyActivityHelper blocklyActivityHelper;
    protected C06BlocklyHelper c06BlocklyHelper;

    /**
     * Despite its name, this is true while a program run is in progress: the run button sets it
     * when a run starts, and the finish events or a second press clear it.
     */
    private boolean isProPasue = false;

    private Button blockly_btn_run;
    private BatteryView program_batrery;
    private ImageView leftWindow;
    /**
     * True while the preview is expanded to full size and leftWindow shows a snapshot of
     * program_space; the preview click listener ignores clicks while it is set.
     */
    private boolean showLeftWindow = false;
    private View previewWindow;
    private RelativeLayout pro_save_file_view;
    private EditText file_save_name_et;
    private Button file_save_cancel;
    private Button file_save_ok;

    /**
     * Raw signed bytes widened to int from each status packet, so the range is -128 to 127;
     * getBattery formats the capacity and the battery view is coloured by the percent.
     */
    private int  battery_percent=0;
    private int battery_capatity=0;
    /**
     * Incremented once per status packet in getResponseStutaus and wrapped back to 0 after 100000;
     * onDestroy copies it into prevConnectCount.
     */
    private int connectCount = 0;
    private  int prevConnectCount = 0;

    private float picth;
    private float roll;
    private float raw;
    private float high;
    private float uwbX;
    private float uwbY;

    /**
     * Set only in onCreate before any view or helper is built; TopMenu, the helpers, file paths
     * and the UDP tasks all branch on it.
     */
    private boolean isC06Pro = false;

    private  C06ProgramPresenter c06ProgramPresenter;

    /**
     * Shared between the main thread, which resets it, and the Timer thread of a continuous-photo
     * burst, which counts shots and sets it to -1 when done.
     */
    private  int countNum = 0;

    public ListView xmlListView;
    private XmlFileAdapter xmlFileAdapter;
    private boolean xmlListViewVisible = false;
    /**
     * Backing list of the file adapter; list positions and the delete-button tags index into it,
     * so it must stay in step with what the adapter shows.
     */
    private List<XmlFile> xmlFileList = new ArrayList<>();



    private FragmentManager fragmentManager;//fragment管理器
    private FragmentTransaction fragmentTransaction;//fragment动作
    private MRUdpClient mrUdpClient;
    private MR100SendBasic mr100SendBasic;
    private  C06UdpClient c06UdpClient;
    private  C06SendBasic c06SendBasic;
    private  C06SendHeart c06SendHeartThread;

    private MRSendHeartThread mrSendHeartThread;
    /**
     * Created lazily by the dash button and set back to null by removeFragment, so each reopen
     * after a removal builds a fresh fragment.
     */
    private MR100DashViewFragment mr100dashfragment;


    /**
     * Inflates the bar layout into blockly_bar_view of the given content view and wires each
     * button. It reads isC06Pro, so onCreate must set that flag before initContentView calls this.
     */
    private void TopMenu(View view){
        RelativeLayout blockly_barActionBar = view.findViewById(R.id.blockly_bar_view);
        View barlayout = getLayoutInflater().inflate(R.layout.blockly_bar,null);
        blockly_barActionBar.addView(barlayout);
        program_batrery = (BatteryView)barlayout.findViewById(R.id.program_battery_captity);
        ImageButton backToMain =  (ImageButton) barlayout.findViewById(R.id.blockly_bar_back);
        backToMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //检测fragment是否显示中，如果存在，先把它remove掉
                if (!MR100DashViewFragment.isUserVisible){
                    // Back closes layers from the top: a visible dashboard is removed first, then
                    // an open file list is hidden, and only when neither is showing does the
                    // activity finish.
                    if(xmlListViewVisible) {
                        xmlListView.setVisibility(View.INVISIBLE);
                        xmlListViewVisible = false;
                    } else {
                        finish();
                    }
                }else {
                    removeFragment();
                }
            }
        });
        Button loadProgram = (Button)barlayout.findViewById(R.id.blockly_bar_load);
        loadProgram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFileChooser();
            }
        });
        final Button dash_btn = (Button)barlayout.findViewById(R.id.blockly_dash_btn);
        dash_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fragment instance is kept across presses; if it is already attached it is
                // only shown, otherwise it is added to dash_container under the tag "MR100Dash".
                if (mr100dashfragment == null) {
                    mr100dashfragment = new MR100DashViewFragment();
                }
                fragmentManager = getFragmentManager();//初始化fragment管理器
                fragmentTransaction = fragmentManager.beginTransaction();//开启事务
                if (mr100dashfragment.isAdded()) {
                    //直接显示
                    fragmentTransaction.show(mr100dashfragment).commit();
                } else {
                    /*
                     * 第一个参数 ：Fragment容器的resource id
                     * 第二个参数 ：要添加到容器的 fragment
                     * 第三个参数 ：Fragment的便签，可以通过这个tag找到已经添加好的fragment
                     */
                    fragmentTransaction.add(R.id.dash_container, mr100dashfragment,"MR100Dash").commit();
                }
            }
        });
        final Button fileButton = (Button) barlayout.findViewById(R.id.blockly_file_btn);
        // The file-menu button is visible only in C06 mode and calls the onFileMenuClick hook,
        // which does nothing unless a subclass overrides it.
        if (isC06Pro){
            fileButton.setVisibility(View.VISIBLE);
           fileButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   onFileMenuClick();
               }
           } );
        }else{
            fileButton.setVisibility(View.GONE);
        }

        Button saveProgram = (Button)barlayout.findViewById(R.id.blockly_bar_save);
        saveProgram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The save dialog only opens when the workspace has blocks; an empty workspace
                // gives the failure toast instead.
                if (getController().getWorkspace().hasBlocks()){
                    pro_save_file_view.setVisibility(View.VISIBLE);


                }else {
                    showToast(R.layout.layout_fail_toast,R.string.action_run_fail);
                }
            }
        });
        Button clearProgram = (Button)barlayout.findViewById(R.id.blockly_bar_clear);
        clearProgram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClearWorkspace();
            }
        });



        blockly_btn_run  = (Button) barlayout.findViewById(R.id.blockly_bar_run);
        blockly_btn_run.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button toggles isProPasue. A press that flips it to false stops the program:
                // it sets the pause flag of the active interpreter and calls stopDelay(true) to
                // end a pending delay. A press that flips it to true starts a run if there are
                // blocks.
                if (isConnect()) {
                    isProPasue = !isProPasue;
                    if (!isProPasue) {
                        if (isC06Pro){
                            C06GeneralUtil.isBlockPause = true;
                            C06FlyUtil.stopDelay(true);
                        }else{
                            GeneralUtil.isBlockPause = true;
                            FlyUtil.stopDelay(true);
                        }

                        blockly_btn_run.setBackgroundResource(R.mipmap.ic_play_arrow_white_24dp);
                    } else {
                        // With blocks present, the pause flag is cleared before code generation,
                        // because the interpreter started by programRunner checks that flag as it
                        // runs.
                        if (getController().getWorkspace().hasBlocks()) {
                            showToast(R.layout.layout_toast, R.string.action_run_start);
                            if (isC06Pro){
                                C06GeneralUtil.isBlockPause = false;
                            }else {
                                GeneralUtil.isBlockPause = false;
                            }
                            requestCodeGeneration();
                            blockly_btn_run.setBackgroundResource(R.mipmap.propasue);


                        } else {
                            showToast(R.layout.layout_fail_toast, R.string.action_run_fail);

                        }
                    }
                }else{
                    showToast(R.layout.layout_fail_toast, R.string.DisconnectToast);

                }

            }
        });




    }


    /**
     * 解析回应中的电量、姿态、高度和UWB位置信息
     * @param response
     */
    private void getBaseInfo(byte[] response){
        // Expects a packet of at least 56 bytes. Each float field is rebuilt from four consecutive
        // bytes in little-endian order: raw from 5 to 8, picth from 9 to 12, roll from 13 to 16,
        // high from 37 to 40, and the two UWB values from 48 to 51 and 52 to 55.
        battery_percent = response[43];
        battery_capatity = response[44];
        byte pitchBytes[] = {response[9], response[10], response[11],
                response[12]};
        picth = getFloat(pitchBytes);

        byte rawBytes[] = {response[5], response[6], response[7],
                response[8]};
        raw = getFloat(rawBytes);

        byte rollBytes[] = {response[13], response[14], response[15],
                response[16]};
        roll = getFloat(rollBytes);

        byte highBytes[] = {response[37], response[38], response[39],
                response[40]};
        high = getFloat(highBytes);

        byte uwbXbytes[] = {response[48], response[49], response[50],
                response[51]};
        byte uwbYbytes[] = {response[52], response[53], response[54],
                response[55]};
        // The UWB values are scaled by 100 and rounded to a whole number, then stored as float; a
        // reading of 1.234 becomes 123.4 and is stored as 123.0.
        uwbX = Math.round(getFloat(uwbXbytes)*100);
        uwbY = Math.round(getFloat(uwbYbytes)*100);

        LogUtil.LOGI("--------getBaseInfo battery_percent:"+battery_percent);
        LogUtil.LOGI("--------getBaseInfo battery_capatity:"+battery_capatity);
        LogUtil.LOGI("--------getBaseInfo high:"+high);
        LogUtil.LOGI("--------getBaseInfo uwbX:"+uwbX);
        LogUtil.LOGI("--------getBaseInfo uwbY:"+uwbY);

        if(program_batrery != null) {

            // Above 20 percent the battery is drawn green, from 1 to 20 it is red, and at 0 or any
            // negative byte value it is white.
            if (battery_percent > 20) {
                program_batrery.setPower(battery_percent,
                        Color.GREEN);
            } else if (battery_percent > 0 && battery_percent <= 20) {
                program_batrery.setPower(battery_percent,
                        Color.RED);
            } else {
                program_batrery
                        .setPower(battery_percent, Color.WHITE);
            }

        }
        // The dashboard only refreshes while the fragment exists; its update methods read back the
        // values set above through this activity's getters.
        if (mr100dashfragment != null){
            mr100dashfragment.updateBattery();
            mr100dashfragment.updateGyro();
            mr100dashfragment.updateHigh();
        }

    }

    private float getFloat(byte[] b) {
        // Assembles the four bytes little-endian (b[0] lowest) into an int bit pattern and
        // reinterprets it as an IEEE 754 float; for example {0x00, 0x00, 0x80, 0x3F} gives
        // 0x3F800000, which is 1.0f.
        int accum = 0;
        accum = accum | (b[0] & 0xff) << 0;
        accum = accum | (b[1] & 0xff) << 8;
        accum = accum | (b[2] & 0xff) << 16;
        accum = accum | (b[3] & 0xff) << 24;
        return Float.intBitsToFloat(accum);
    }

    /**
     * 获取回应的基本状态信息
     */
    private void getResponseStutaus(byte[] response) {
        // The counter only feeds prevConnectCount; wrapping keeps it bounded. The fields are then
        // updated only when byte 4 of the packet is 0x00.
        if(connectCount<100000){
            connectCount++;
        }else{
            connectCount = 0;
        }
        byte connectWiFiFlag = response[4];
        if (connectWiFiFlag == 0x00) {
            getBaseInfo(response);
        }

    }


    /**
     * 遍历xmlPath目录下的xml文件，并装入数据源供适配器使用
     *
     * @param xmlPath
     */
    private void getXmlFile(String xmlPath){

        // Rebuilds xmlFileList from scratch, so the list only ever reflects the current contents
        // of the directory.
        if(xmlFileList.size()!=0) {
            xmlFileList.clear();
        }
        File xmlFiles = new File(xmlPath);
        File[] xmlFileNode = xmlFiles.listFiles();
        // listFiles returns null when the directory does not exist or cannot be read; the list
        // then stays empty and the chooser shows no rows.
        if(xmlFileNode!=null){
            for (int i = 0; i < xmlFileNode.length; i++) {
                String xmlFileName = xmlFileNode[i].getName();
                if(xmlFileName.endsWith(".xml")){
                    // Only names ending in ".xml" are kept; the full path is the directory plus
                    // "/" plus the name, for example xmlPath + "/demo.xml".
                    XmlFile xmlFile = new XmlFile(xmlFileName, R.id.delete_button, xmlPath + "/" + xmlFileName);
                    xmlFileList.add(xmlFile);
                }

            }
        }
    }


    /**
     * In MR100 mode the connection flag kept by APPManager decides; otherwise the device counts as
     * connected when the current Wi-Fi SSID contains "LiteBee Wing".
     */
    private boolean isConnect(){
        if(APPManager.isMR100Pro){
            return APPManager.MR100Connect;
        }else{
            WifiHandle wifiHandle = new WifiHandle(AbstractBlocklyActivity.this);
            WifiInfo wifiInfo =  wifiHandle.getWifiManager().getConnectionInfo();
            String wifiName = wifiInfo.getSSID();
            // contains is used rather than equals, so an SSID reported with surrounding quotes or
            // a suffix still matches.
            if (wifiName.contains("LiteBee Wing")){
                return true;
            }else{
                return false;
            }
        }
    }

    /**
     * Both C06 and MR100 packets come through here. Only a packet whose byte 0 is 0xFA and whose
     * bytes 2 and 3 are both 0x01 is passed on; all others are dropped.
     */
    private void processUdpData(byte[] response) {
        if (response == null) {
            return;
        }
        if (response[0] == (byte) 0xFA) {
            if (response[2] == 0x01 && response[3] == 0x01) {

                getResponseStutaus(response);

            }
        }

    }


    /**
     * Does nothing when no dashboard exists. commitAllowingStateLoss lets the removal go through
     * even after the activity's state has been saved.
     */
    private  void removeFragment(){
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        if (mr100dashfragment!= null){
            fragmentTransaction.remove(mr100dashfragment);
            fragmentTransaction.commitAllowingStateLoss();
            mr100dashfragment = null;
        }
    }

    /**
     * Shows the given toast layout with the resolved string for 1000 ms.
     */
    private void showToast(int layoutId, int stringId) {
        new ToastUtils(this, layoutId, getString(stringId)).show(1000);
    }

    /**
     * Returning false makes onCreate skip the saved snapshot and go straight to
     * initWorkspaceState.
     */
    protected boolean canRestoreState(Bundle savedInstanceState) {
        return true;
    }

    /**
     * Closes the nav drawer if it is open.
     *
     * @return true if the nav drawer was open and has been closed
     */
    protected boolean closeNavDrawerIfOpen() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return true;
        }
        return false;
    }

    protected BlocklyActivityHelper createActivityHelper() {
        return new BlocklyActivityHelper(this);
    }

    /**
     * The layoutId argument is not used; this always inflates blockly_unified_workspace, and
     * initContentView relies on the ids inside that layout.
     */
    protected View createContentView(int layoutId) {
        return getLayoutInflater().inflate(R.layout.blockly_unified_workspace, null);
    }

    /**
     * With the default null, initContentView skips setupNavDrawer, and the drawer-related methods
     * that check navDrawerView do nothing.
     */
    protected View createNavDrawerView() {
        return null;
    }

    //左侧预览界面
    protected View createPreviewWindow() {
        // When a subclass returns a view, initContentView places it in preview_layout at dp_208 by
        // dp_117, hidden until a connect event arrives.
        return null;
    }

    protected C06BlocklyHelper createC06BlocklyHelper() {
        return new C06BlocklyHelper(this);
    }

    /**
     * Returns true only when the helper load did not throw. A missing file leaves the workspace as
     * it was and returns false.
     */
    protected boolean loadWorkspaceFromPath(String path) {
        FileInputStream fis = null;
        boolean loadStatus = false;
        try {
            final File workspaceFile = new File(path);
            fis = new FileInputStream(workspaceFile);
            if (isC06Pro) {
                c06BlocklyHelper.loadWorkspaceFromPath(fis);
            } else {
                blocklyActivityHelper.loadWorkspaceFromPath(fis);
            }

          loadStatus = true;
        } catch (final FileNotFoundException e) {
            // Missing file: nothing to load
        } catch (final Exception e) {
            // Any other failure while reading clears the workspace of the active controller and
            // deletes the file at this path, so the same file cannot fail again on the next load.
            BlocklyController blocklyController;

            if (isC06Pro) {
                blocklyController = c06BlocklyHelper.getController();
            } else {
                blocklyController = blocklyActivityHelper.getController();
            }
            blocklyController.resetWorkspace();
            final File file = new File(path);
            // File.delete reports failure by returning false rather than throwing, hence the check
            // and the log line.
            final boolean deleted = file.delete();
            if (!deleted) {
                Log.e(TAG, "Failed to delete corrupted autoload workspace: " + path);
            }
        }
        return loadStatus;
    }


    /**
     * Adds extensions to Blockly workspace. This method is called during onCreate().
     */
    protected void configureExtensions() {
        // Like configureCategoryFactories and configureMutators below, this only forwards to
        // whichever helper matches isC06Pro, so it must run after onCreate has created that
        // helper.
        if (isC06Pro) {
            c06BlocklyHelper.configureExtensions();
        } else {
            blocklyActivityHelper.configureExtensions();
        }
    }

    /**
     * Overrides the main and flyout category factories. This method is called during onCreate().
     */
    protected void configureCategoryFactories() {
        if (isC06Pro) {
            c06BlocklyHelper.configureCategoryFactories();
        } else {
            blocklyActivityHelper.configureCategoryFactories();
        }
    }

    /**
     * Configures the BlockFactory with custom mutators and plugins. This method is called during
     * onCreate().
     */
    protected void configureMutators() {
        if (isC06Pro) {
            c06BlocklyHelper.configureMutators();
        } else {
            blocklyActivityHelper.configureMutators();
        }
    }

    /**
     * Triggered when File Menu Item clicked.
     */
    protected void onFileMenuClick() {

    }

    /**
     * Called by the file adapter when a row's delete button is pressed; the button's tag holds the
     * row index as an Integer.
     */
    @Override
    public void click(View xmlFileWithButton){
        Log.w("click: ","响应按钮点击事件" + xmlFileWithButton.getTag());

        // The file is deleted from storage first, but only if it still exists, and then removed
        // from the list.
        XmlFile xmlFile = xmlFileList.get((int) xmlFileWithButton.getTag());
        File file = new File(xmlFile.getPath());
        if(file.exists()){
            file.delete();
        }
        // Removing the entry shifts the indexes of all later rows, so the adapter must be notified
        // at once to keep positions and tags in step.
        xmlFileList.remove(xmlFileList.get((int) xmlFileWithButton.getTag()));
        xmlFileAdapter.notifyDataSetChanged();
    }

    /**
     * Is called when configuring the workspace.
     *
     * @return List the generator Names needed for this activity.
     */
    @NonNull
    protected abstract List<String> getGeneratorNames();


    /**
     * Is called when configuring the workspace.
     *
     * @return List the block Types needed for this activity.
     */
    @NonNull
    protected abstract List<String> getBlockTypes();

    /**
     * Returns "--" while not connected; otherwise it puts a decimal point before the last digit of
     * the capacity value.
     */
    public String getBattery(){
        if(!isConnect()){
            return "--";
        }
        // For example, 123 gives "12" + "." + "3" = "12.3", and a single digit such as 7 gives
        // ".7".
        return String.valueOf(battery_capatity).substring(0,String.valueOf(battery_capatity).length()-1)+"."+String.valueOf(battery_capatity).substring(String.valueOf(battery_capatity).length()-1,String.valueOf(battery_capatity).length());
    }
    public int getBattery_percent(){
        return  battery_percent;
    }

    /**
     * Provides the  controller for Blockly Workspace.
     */
    public final BlocklyController getController() {
        // Every workspace action in this class goes through this dispatch, so it relies on
        // onCreate having created the helper that matches isC06Pro.
        if (isC06Pro) {
            return c06BlocklyHelper.getController();
        } else {
            return blocklyActivityHelper.getController();
        }
    }

    public String getHigh(){
        // A height of zero or below is shown as "00".
        if(high <= 0){
            return "00";
        }
        String highText = String.valueOf(high);
        // Truncates the decimal text to at most four characters without rounding; 12.3456 gives
        // "12.3" and 1.5 stays "1.5".
        return highText.substring(0,Math.min(4, highText.length()));
    }

    /**
     * Resolves a content URI by querying its "_data" column and a file URI by taking its path. Any
     * exception, an empty cursor or another scheme gives null.
     */
    public String getPath(Context context, Uri uri) {

        if( "content".equalsIgnoreCase(uri.getScheme()) ){
            String[] projection = { "_data" };
            Cursor cursor = null;

            try {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow("_data");
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {}
        }
        else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // For a file URI the path part is already the file system path.
            return uri.getPath();
        }

        return null;
    }
    public float getPitch() {
        return picth;
    }

    public float getRaw() {
        return raw;
    }

    public float getRoll() {
        return roll;
    }

    public float getUwbX(){
        return uwbX;
    }
    public float getUwbY(){
        return uwbY;
    }

    /**
     * Retrieves the blockly language definition for code generation. By default this retrieves
     * the langauge definition for the default blocks.
     *
     * @return language definition for code generation
     */
    @NonNull
    protected LanguageDefinition getLanguageDefinition() {
        return DefaultBlocks.LANGUAGE_DEFINITION;
    }

    /**
     * Sets callback for code generation request.
     *
     * @return notifier for code generation response
     */
    @NonNull
    protected abstract CodeGenerationRequest.CodeGeneratorCallback getCodeGeneratorCallback();

    /**
     * Tells whether the nav drawer is open or not.
     *
     * @return true if the nav drawer is open
     */
    public boolean isNavDrawerOpen() {
        // False whenever no drawer view was created, so callers need no separate null check.
        return navDrawerView != null && drawerLayout.isDrawerOpen(navDrawerView);
    }

    /**
     * The autosave file is separate from getWorkspaceFileName, so onPause never overwrites the
     * workspace written by onSaveWorkspace.
     */
    @NonNull
    protected String getAutosaveFileName() {
        return "autosave_workspace.xml";
    }

    @NonNull
    protected String getWorkspaceFileName() {
        return "workspace.xml";
    }

    protected abstract @NonNull String getToolboxName();

    /**
     * Called from onPause. A write or serialization failure is only logged, so pausing never fails
     * because of it.
     */
    protected void autoSaveWorkspace() {
        try {
            if (isC06Pro) {
                c06BlocklyHelper.saveWorkspaceToAppDir(getAutosaveFileName());
            } else {
                blocklyActivityHelper.saveWorkspaceToAppDir(getAutosaveFileName());
            }
        } catch (FileNotFoundException | BlocklySerializerException e) {
            Log.e(TAG, "Failed to autosaving workspace.", e);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request code 0 must come back with a "paths" string-list extra; only its first entry is
        // loaded.
        if (requestCode == FILE_SELECT_CODE && resultCode == RESULT_OK) {
            List list = data.getStringArrayListExtra("paths");
            loadWorkspaceFromPath((String) list.get(0));

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back presses are used in order: first to close an open drawer, then to close an open
        // flyout of the active helper, and only then for the default handling.
        if (isC06Pro){
            // First close nav drawer
            if (closeNavDrawerIfOpen()) {
                return;
            }
            if (c06BlocklyHelper.onBackToCloseFlyouts()) {
                return;
            }
            super.onBackPressed();

        }else{
            // First close nav drawer
            if (closeNavDrawerIfOpen()) {
                return;
            }
            if (blocklyActivityHelper.onBackToCloseFlyouts()) {
                return;
            }
            super.onBackPressed();
        }
    }

    /**
     * Resets the workspace and then calls {@link #onWorkspaceCleared()}.
     */
    public void onClearWorkspace() {
        // Subclasses use onWorkspaceCleared to refill the workspace after the reset.
        final BlocklyController controller = getController();
        controller.resetWorkspace();
        onWorkspaceCleared();
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        // The order of steps matters: the mode flag is read before the views are built and the
        // helper is created, and the block factory and toolbox are set up before a snapshot can be
        // restored into the workspace.
        super.onCreate(bundle);
        c06ProgramPresenter = new C06ProgramPresenterImpl();
        // Registration is matched by the unregister in onDestroy; events handled in
        // onEventMainThread only arrive between the two.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        String c06_pro = intent.getStringExtra("c06");
        // Any non-null "c06" extra, whatever its value, selects C06 mode.
        if (c06_pro!= null){
            isC06Pro = true;
        }else{
            isC06Pro = false;
        }
        LogUtil.LOGI("c06_pro:"+c06_pro);

        // A static flag that onDestroy sets back to false.
        SimpleActivity.openPro = true;
        getSupportActionBar().hide();
        final ActionBar actionBar = getSupportActionBar();
        ActionBar.LayoutParams customViewParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(getLayoutInflater().inflate(R.layout.blockly_bar,null));

        // initContentView runs TopMenu, which reads isC06Pro, so it must come after the flag is
        // set.
        initContentView();

        xmlListView = (ListView) findViewById(R.id.xmlfile_listView);
        // The helper create methods are overridable, so a null result is turned into an
        // IllegalStateException rather than failing later.
        if (isC06Pro){
            c06BlocklyHelper = createC06BlocklyHelper();
            if (c06BlocklyHelper == null) {
                throw new IllegalStateException("BlocklyActivityHelper is null. "
                        + "onCreateActivityHelper must return a instance.");
            }
            LogUtil.LOGI("c06_pro:"+"yes");
        }else{
            blocklyActivityHelper = createActivityHelper();
            if (blocklyActivityHelper == null) {
                throw new IllegalStateException("BlocklyActivityHelper is null. "
                        + "onCreateActivityHelper must return a instance.");
            }
            LogUtil.LOGI("c06_pro:"+"no");
        }



        // configureBlockFactory also configures the category factories, so they are configured
        // twice here before the toolbox is loaded.
        configureBlockFactory();
        configureCategoryFactories();
        reloadToolbox();

        // Short-circuit: the snapshot is only tried when canRestoreState allows it, and a failed
        // restore falls back to initWorkspaceState just like a disallowed one.
        boolean restoredSnapshot = canRestoreState(bundle) &&  // can restore
                getController().onRestoreSnapshot(bundle);     // restore succeed

        if (!restoredSnapshot) {
            // Restore failed or such not allowed.
            initWorkspaceState();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets static flags that other screens read, so they no longer see this program screen
        // as open or as MR100 mode.
        APPManager.isMR100Pro = false;
        SimpleActivity.openPro = false;
        prevConnectCount = connectCount;
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread, which is why the views can be touched directly here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage eventMessage) {
        String action = eventMessage.getAction();
        // Status packets are decoded the same way for both modes; a null payload is ignored.
        if (action.equals("C06_RECEIVE_DATA")){
            byte[] myresponse = (byte[]) eventMessage.get("c06_receive_data",0);
            if (myresponse!=null){

                processUdpData(myresponse);
            }
        }
        // Either finish event resets the run button to the play icon and clears isProPasue, so the
        // next press starts a new run.
        if (action.equals("c06_finishExe")){
            Log.w("onEventThread: ","-------c06_finishExe----");
            blockly_btn_run.setBackgroundResource(R.mipmap.ic_play_arrow_white_24dp);
            showToast(R.layout.layout_toast,R.string.action_run_end);
            isProPasue = false;
        }
        else if (action.equals("finishExe")){
            blockly_btn_run.setBackgroundResource(R.mipmap.ic_play_arrow_white_24dp);
            showToast(R.layout.layout_toast,R.string.action_run_end);
            isProPasue = false;

        }
        if (action.equals("MR100_RECEIVE_DATA")){
            byte[] myresponse = (byte[]) eventMessage.get("mr100_receive_data",0);
            if (myresponse!=null){

                processUdpData(myresponse);
            }
        }
        else if (action.equals("c06ProgramTakePhoto")){
            c06ProgramPresenter.programTakePhoto();
        }
        else if (action.equals("c06Continuous")){
            // The payload must hold an Integer under "photoNum" and a Float under "timeInterval";
            // a count of zero or less takes no photos.
            int total_photonum = (int) eventMessage.get("photoNum",0);
            float time_interval = (float) eventMessage.get("timeInterval",0);
            if (total_photonum <= 0){
                return;
            }
            // For example, 2.5 s and 5 photos give 2500 / 5 = 500 ms between shots. Timer needs a
            // period of at least 1 ms.
            final int photoTimeMargin = Math.max(1, (int) (time_interval * 1000 / total_photonum));
            Log.w("test photoTimeMargin:",""+photoTimeMargin);
            // The Timer's first tick fires at once, because it starts at new Date(). With 3
            // photos, ticks 1 to 3 each take a photo and tick 4 sets countNum to -1 and cancels
            // the timer.
            countNum = 0;
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // 1.调用拍照接口
                    if (countNum < total_photonum && countNum >= 0){
                        c06ProgramPresenter.programTakePhoto();
                        countNum++;
                        Log.w("test programTakePhoto:","thread:"+Thread.currentThread().getName()+"countNum"+countNum);
                    }else{
                        countNum = -1;
                        timer.cancel();
                    }
                }
            },new Date(),photoTimeMargin);
        }
        else if (action.equals("c06ProgramTakeVideo")){
            c06ProgramPresenter.programTakeVideo();
        }
        else if (action.equals("C06Program_onConnected")){
            Log.w("onConnected: ","deviceConnected");
            // On connect the preview is shown, and an expanded left window is given a fresh
            // snapshot of the program area.
            if(showLeftWindow){
                View programSpace = content.findViewById(R.id.program_space);
                leftWindow.setImageBitmap(snapView(programSpace));
                leftWindow.setVisibility(View.VISIBLE);
            }
            previewWindow.setVisibility(View.VISIBLE);
        }
        else if (action.equals("C06Program_onDisconnected")){
            Log.w("onConnected: ","deviceDisconnected");
            // On disconnect the battery view drops to 0 in white and both preview views are
            // hidden.
            program_batrery.setPower(0, Color.WHITE);
            if(showLeftWindow){
                leftWindow.setImageBitmap(null);
                leftWindow.setVisibility(View.INVISIBLE);
            }
            previewWindow.setVisibility(View.INVISIBLE);
        }
    }

    public void onLoadWorkspace() {
        // Uses the non-C06 helper only, with the file named by getWorkspaceFileName.
        blocklyActivityHelper.loadWorkspaceFromAppDirSafely(getWorkspaceFileName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The workspace is autosaved before the network tasks stop, whichever mode is active.
        autoSaveWorkspace();

        if (isC06Pro) {
            c06BlocklyHelper.onPause();
            if (c06UdpClient != null) {
                c06UdpClient.stop();
            }
            if(c06SendBasic != null){
                c06SendBasic.isMr100Send = false;
            }
            // The heart task and the C06 client are set to null, so onResume creates and submits
            // fresh instances; the basic sender is kept and restarted by setting its flag again.
            c06SendHeartThread.isMR100HeartSend = false;
            c06SendHeartThread = null;
            c06UdpClient = null;
        } else {
            blocklyActivityHelper.onPause();
            if (mrUdpClient != null) {
                mrUdpClient.stop();
            }
            if (mr100SendBasic != null) {
                mr100SendBasic.isMr100Send = false;
            }
            mrUdpClient = null;

        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (isC06Pro) {
            c06BlocklyHelper.onRestart();
        } else {
            blocklyActivityHelper.onRestart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume shows the play icon and clears the pause flag, since onPause has stopped
        // the UDP tasks that carried any earlier run.
        if (blockly_btn_run != null)
            blockly_btn_run.setBackground(getResources().getDrawable(R.mipmap.ic_play_arrow_white_24dp));

        if (isC06Pro) {
            C06GeneralUtil.isBlockPause = false;
            c06BlocklyHelper.onResume();
            // A client kept from before is started again and resubmitted to the thread pool, so
            // the receive loop runs again after each pause.
            if (c06UdpClient == null) {
                c06UdpClient = new C06UdpClient();
            }
            c06UdpClient.start();
            ThreadPool.threadPool.submit(c06UdpClient);
            if (c06SendBasic == null) {
                c06SendBasic = new C06SendBasic();
            }
            c06SendBasic.isMr100Send = true;
            ThreadPool.threadPool.submit(c06SendBasic);
            // The heart task is only created and submitted when none exists; onPause nulls it, so
            // each resume gets exactly one new task.
            if (c06SendHeartThread == null) {
                c06SendHeartThread = new C06SendHeart();
                c06SendHeartThread.isMR100HeartSend = true;
                ThreadPool.threadPool.submit(c06SendHeartThread);
            }


        } else {
            GeneralUtil.isBlockPause = false;
            blocklyActivityHelper.onResume();
            if (mrUdpClient == null) {
             mrUdpClient = new MRUdpClient();
            }
            mrUdpClient.start();
            ThreadPool.threadPool.submit(mrUdpClient);
            // In MR100 mode the basic sender is reused across pauses and switched back on with
            // isMr100Send before it is resubmitted.
            if (mr100SendBasic == null) {
                mr100SendBasic = new MR100SendBasic();
            }
            mr100SendBasic.isMr100Send = true;
            ThreadPool.threadPool.submit(mr100SendBasic);
        }

        // The drawer opens by itself on each resume until the user has opened it by hand once,
        // which stores the learned flag.
        if (navDrawerView != null) {
            mUserLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(this)
                    .getBoolean(PREF_USER_LEARNED_DRAWER, false);
            if (!mUserLearnedDrawer) {
                // The user hasn't seen the drawer yet and it's available, so show it.
                drawerLayout.openDrawer(navDrawerView);
            }
        }

    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The snapshot written here is what getController().onRestoreSnapshot reads back in
        // onCreate.
        getController().onSaveSnapshot(outState);
    }

    public void onSaveWorkspace() {
        // Like onLoadWorkspace, this uses the non-C06 helper and the file named by
        // getWorkspaceFileName.
        blocklyActivityHelper.saveWorkspaceToAppDirSafely(getWorkspaceFileName());
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isC06Pro) {
            c06BlocklyHelper.onStart();
        } else {
            blocklyActivityHelper.onStart();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isC06Pro) {
            c06BlocklyHelper.onStop();
        }else{
            blocklyActivityHelper.onStop();
        }
    }

    /**
     * Empty by default; onClearWorkspace and initWorkspaceState call it after the workspace is
     * reset.
     */
    protected void onWorkspaceCleared() {
    }

    /**
     * Shows the file chooser
     */
    private void showFileChooser() {

        // The load button toggles the list: a second press hides it without reloading.
        if(xmlListViewVisible){
            xmlListView.setVisibility(View.INVISIBLE);
            xmlListViewVisible = false;
        }else{
            final  String xmlPath;
            // The directory is fixed per mode under external storage: /LiteBee/Program for C06 and
            // /LiteBee/C05Program for the other mode.
            if(isC06Pro) {
                xmlPath = "/LiteBee/Program";
            } else {
                xmlPath = "/LiteBee/C05Program";
            }
            final String xmlHomePath = Environment.getExternalStorageDirectory().getAbsolutePath() + xmlPath;
            getXmlFile(xmlHomePath);
            // A new adapter is built on every open, with this activity as the callback that
            // receives delete clicks.
            xmlFileAdapter = new XmlFileAdapter(AbstractBlocklyActivity.this, R.layout.xmlfile_item, xmlFileList,this);
            xmlListView.setVisibility(View.VISIBLE);
            xmlListViewVisible = true;
            xmlListView.setAdapter(xmlFileAdapter);
            xmlListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.w("click: ","响应按钮点击事件--" + position);
                    XmlFile xmlFile = xmlFileList.get(position);
                    loadWorkspaceFromPath( xmlFile.getPath());
                    xmlListView.setVisibility(View.INVISIBLE);
                    xmlListViewVisible = false;
                    // The left-window snapshot is retaken 100 ms after loading, so the loaded
                    // blocks have a chance to draw into program_space first.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            View programSpace = content.findViewById(R.id.program_space);
                            leftWindow.setImageBitmap(null);
                            leftWindow.setImageBitmap(snapView(programSpace));
                        }
                    }, 100);
                }
            });

        }

    }

    /**
     * 文件保存异步任务
     */
    public class SaveXmlAsync extends AsyncTask {
        /**
         * The name typed in the save dialog; the OK button rejects an empty name before this task
         * is created.
         */
        String fileName;

        public SaveXmlAsync(String fileName) {
            this.fileName = fileName;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Runs on the main thread with the boolean from doInBackground: success closes the
            // dialog and shows a toast, failure leaves the dialog open for another try.
            boolean ret = (boolean) o;
            if (ret) {
                pro_save_file_view.setVisibility(View.GONE);
                showToast(R.layout.layout_toast,R.string.action_save_success);

            } else {
                showToast(R.layout.layout_fail_toast,R.string.action_save_fail);

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Runs on a background thread and writes the file through whichever helper matches
            // isC06Pro.
            boolean ret;
            if (isC06Pro) {
              ret = c06BlocklyHelper.saveWorkSpaceXml(fileName);
           } else {
                ret = blocklyActivityHelper.saveWorkSpaceXml(fileName);
            }
            return ret;
        }

    }

    public void setNavDrawerOpened(boolean open) {
        // Acts only when the requested state differs from the current one, so repeated calls do
        // not re-run the drawer animation or reset the title.
        if (open != drawerLayout.isDrawerOpen(navDrawerView)) {
            if (open) {
                drawerLayout.openDrawer(navDrawerView);
            } else {
                drawerLayout.closeDrawer(navDrawerView);
            }
            updateActionBarTitle();
        }
    }

    protected void initContentView() {
        // Builds the view tree in order: base layout, workspace content, top bar, save dialog,
        // content placement, left window, preview and, optionally, the drawer.
        setContentView(R.layout.drawers_and_action_bar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        content = createContentView(0);
        // TopMenu must run after content exists, because it adds the bar into the blockly_bar_view
        // inside it.
        TopMenu(content);
        pro_save_file_view = (RelativeLayout)content.findViewById(R.id.pro_save_view);
         file_save_name_et = (EditText)content.findViewById(R.id.pro_file_name_et);
         file_save_cancel= (Button)content.findViewById(R.id.pro_file_name_cancel);
         file_save_ok = (Button)content.findViewById(R.id.pro_file_name_ok);
        file_save_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pro_save_file_view.setVisibility(View.GONE);
            }
        } );
        file_save_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank name is refused with a toast; any other text starts an asynchronous
                // save.
                if (file_save_name_et.getText().toString().isEmpty()){
                   showToast(R.layout.layout_fail_toast,R.string.pro_file_name_empty);
                }else{
                    new SaveXmlAsync((file_save_name_et.getText().toString())).execute();
                }
            }
        } );


        // If a content view was created, add it to the FrameLayout in this view.
        if (content != null) {
            FrameLayout flContent = (FrameLayout) findViewById(R.id.content_container);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // The content is only added when it is not already a child of content_container;
            // otherwise just its layout params are set.
            if (content.getParent() != flContent) {
                flContent.addView(content, params);
            } else {
                content.setLayoutParams(params);
            }
        }

         final View programSpace = content.findViewById(R.id.program_space);
        leftWindow = (ImageView)content.findViewById(R.id.leftWindow);
        Log.w("CreatRootView:","create leftWindow");
        leftWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the left window clears its snapshot, hides it and shrinks the preview
                // back to dp_208 by dp_117 at the right edge.
                leftWindow.setImageBitmap(null);
                leftWindow.setVisibility(View.INVISIBLE);
                showLeftWindow = false;
                FrameLayout preLayout = (FrameLayout) findViewById(R.id.preview_layout);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        (int) getResources().getDimension(R.dimen.dp_208),
                        (int) getResources().getDimension(R.dimen.dp_117),
                        Gravity.RIGHT);
                layoutParams.setMargins(0,0,0,0);

                preLayout.setLayoutParams(layoutParams);
            }
        });
        // A subclass may return null, in which case none of the preview setup below runs.
        previewWindow = createPreviewWindow();
        if (previewWindow!= null){
            previewWindow.setVisibility(View.INVISIBLE);

            final FrameLayout previewLayout = (FrameLayout) findViewById(R.id.preview_layout);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    (int) getResources().getDimension(R.dimen.dp_208),
                    (int) getResources().getDimension(R.dimen.dp_117),
                    Gravity.RIGHT);
            params.setMargins(0,0,0,0);

            previewLayout.setLayoutParams(params);

            if (previewWindow.getParent() != previewLayout) {
                previewLayout.addView(previewWindow);
            }
            previewWindow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While the left window is showing, further preview clicks do nothing;
                    // otherwise the preview fills the layout and a snapshot of program_space is
                    // placed on top.
                    if(showLeftWindow == true){
                        return ;
                    }
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            Gravity.RIGHT);
                    layoutParams.setMargins(0,0,0,0);

                    previewLayout.setLayoutParams(layoutParams);
                    Bitmap bmp=   snapView(programSpace);
                    Log.w("onClick  bitmap: ", "" + bmp);
                    leftWindow.setVisibility(View.VISIBLE);
                    leftWindow.setImageBitmap(bmp);
                    leftWindow.bringToFront();
                    showLeftWindow = true;

                }
            });
        }

        // The drawer is only set up when a subclass supplies its view.
        navDrawerView = createNavDrawerView();
        if (navDrawerView != null) {
            setupNavDrawer();
        }


    }

    /**
     * Takes a snapshot of the given view through its drawing cache, enabling the cache just for
     * the capture and disabling it again afterwards.
     */
    private Bitmap snapView(View programSpace){
        Bitmap bmp = Bitmap.createBitmap(
                (int) getResources().getDimension(R.dimen.dp_208),
                (int) getResources().getDimension(R.dimen.dp_117),
                Bitmap.Config.ALPHA_8);
        programSpace.setDrawingCacheEnabled(true);
        programSpace.buildDrawingCache();
        // The cache bitmap is copied as ARGB_8888 before destroyDrawingCache, so the returned
        // bitmap does not depend on the cache.
        bmp = programSpace.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);
        programSpace.destroyDrawingCache();
        programSpace.setDrawingCacheEnabled(false);
        return bmp;

    }

    protected void initWorkspaceState() {
        // Used when no snapshot was restored: subclasses can fill the workspace in
        // onWorkspaceCleared, then any open flyouts are closed.
        onWorkspaceCleared();
        getController().closeFlyouts();
    }

    /**
     * Both modes pass the same language definition, block types, generator names and
     * programRunner; only the helper that generates the code differs.
     */
    protected void requestCodeGeneration() {
        if (isC06Pro) {
            c06BlocklyHelper.requestCodeGeneration(
                    getLanguageDefinition(),
                    getBlockTypes(),
                    getGeneratorNames(),
                    programRunner);
        } else {
            blocklyActivityHelper.requestCodeGeneration(
                    getLanguageDefinition(),
                    getBlockTypes(),
                    getGeneratorNames(),
                    programRunner);
        }
    }

    /**
     * Hands the generated program (Blockly XML) to the activity's callback, then runs its first
     * top-level block on a worker thread, as the interpreter sleeps between commands. It is parsed
     * afresh on every run, because a pause clears the parsed tree in place.
     */
    private final CodeGenerationRequest.CodeGeneratorCallback programRunner = xml -> {
        getCodeGeneratorCallback().onFinishCodeGeneration(xml);
        // LogicUtil is told the mode before the interpreter starts, so its shared code branches
        // the same way as this run.
        LogicUtil.isC06 = isC06Pro;
        ThreadPool.threadPool.submit(() -> {
            try {
                // The XML is parsed on the worker thread. A parse failure is only logged, and
                // nothing is executed in that case.
                Element root = DocumentHelper.parseText(xml).getRootElement();
                if (isC06Pro) {
                    C06GeneralUtil.doStatement(root);
                } else {
                    GeneralUtil.doStatement(root);
                }
            } catch (DocumentException e) {
                Log.e(TAG, "Failed to read program", e);
            }
        });
    };

    /**
     * Loads the toolbox named by the subclass into the active helper; onCreate calls it after the
     * block factory is configured.
     */
    protected void reloadToolbox() {
        if (isC06Pro) {
            c06BlocklyHelper.reloadToolbox(getToolboxName());
        } else {
            blocklyActivityHelper.reloadToolbox(getToolboxName());
        }
    }

    /**
     * Configures the Blockly Block Factory. This method is called during onCreate().
     */
    protected void configureBlockFactory() {
        // The factory is reset with the subclass's block types first, because extensions, mutators
        // and categories are registered on top of it.
        if (isC06Pro) {
            c06BlocklyHelper.resetBlockFactory(getBlockTypes());
        } else {
            blocklyActivityHelper.resetBlockFactory(getBlockTypes());
        }
        configureExtensions();
        configureMutators();
        configureCategoryFactories();
    }

    protected void updateActionBarTitle() {
        // Does nothing when the activity has no support action bar; otherwise it shows the fixed
        // Graphical_Programming title.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }

        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.Graphical_Programming);
    }

    protected void setupNavDrawer() {
        // Set up the drawer.
        DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.navigation_drawer_width),
                ViewGroup.LayoutParams.MATCH_PARENT, GravityCompat.START);
        // Index 1 places the drawer after the first child of the DrawerLayout, so it is drawn
        // above the main content.
        drawerLayout.addView(navDrawerView, 1, params);
        drawerLayout.setDrawerShadow(R.mipmap.drawer_shadow, GravityCompat.START);

        drawerToggle =  new ActionBarDrawerToggle(
                this,
                drawerLayout,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        ) {

            /**
             * Called when a drawer has settled in a completely closed state.
             */
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                AbstractBlocklyActivity.this.supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            /**
             * Called when a drawer has settled in a completely open state.
             */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                // Only the first manual opening writes the preference; later openings skip the
                // write.
                if (!mUserLearnedDrawer) {
                    // The user manually opened the drawer; store this flag to prevent auto-showing
                    // the navigation drawer automatically in the future.
                    mUserLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(AbstractBlocklyActivity.this);
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }

                AbstractBlocklyActivity.this.supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

        };

        // Defer code dependent on restoration of previous instance state.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });

        // The toggle is registered as a drawer listener, so its open and close callbacks run on
        // every drawer movement.
        drawerLayout.addDrawerListener(drawerToggle);
    }
}
