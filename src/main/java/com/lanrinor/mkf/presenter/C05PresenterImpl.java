/*
 * Presenter for the flight-control screen. It turns joystick moves into the shared static stick
 * values and queues command packets (lock, unlock, axis mode, calibration) on the UDP sender's
 * queue. It drives photo and video capture through the H264 class. Connection state comes from
 * updateWifi, which a timer runs every four seconds. The lock, record, photo and calibration
 * buttons act only when that state reports the device link; otherwise they show a disconnect
 * dialog. startThread submits the five network and video workers to the shared pool, stopThread
 * closes four of them, and the weakly held activity is checked before most uses.
 */
package com.lanrinor.mkf.presenter;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.wifi.ScanResult;
import android.opengl.GLES20;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.lanrinor.mkf.R;
import com.lanrinor.mkf.blockly.android.core.MyIntent;
import com.lanrinor.mkf.blockly.android.core.SimpleActivity;
import com.lanrinor.mkf.common.Controler;
import com.lanrinor.mkf.common.ThreadPool;
import com.lanrinor.mkf.common.WifiHandle;
import com.lanrinor.mkf.interfaces.C05.C05Presenter;
import com.lanrinor.mkf.interfaces.C05.C05View;
import com.lanrinor.mkf.opengls.GLProgram;
import com.lanrinor.mkf.thread.FlyControlTcpThread;
import com.lanrinor.mkf.thread.LoadMp4TimeQueueThread;
import com.lanrinor.mkf.thread.OutVideoQueueThread;
import com.lanrinor.mkf.thread.ReceiveVideoUdpThread;
import com.lanrinor.mkf.thread.SendUdpThread;
import com.lanrinor.mkf.utils.APPManager;
import com.lanrinor.mkf.utils.DeviceInfo;
import com.lanrinor.mkf.utils.DialogUtils;
import com.lanrinor.mkf.utils.TimeUtil;
import com.lanrinor.mkf.utils.ToastUtils;
import com.lanrinor.mkf.video.H264;
import com.lanrinor.mkf.view.C05Activity;
import com.lanrinor.mkf.view.PicMp4SelectorActivity;
import com.lanrinor.mkf.view.WifiFragment;
import com.lanrinor.mkf.widget.JoystickControlViewLeft;
import com.lanrinor.mkf.widget.JoystickControlViewRight;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class C05PresenterImpl implements C05Presenter {

    C05View view;

    /**
     * True after an unlock packet has been queued and false after a lock packet; btnlocked toggles
     * it, and btnCalibration refuses to calibrate while it is true.
     */
    public static boolean lockStatus = false;


    /**
     * Selects the stick layout: true puts throttle on the left stick's y axis and elevator on the
     * right stick's y axis, false swaps those two; rudder stays on the left x axis either way.
     */
    public static boolean americanHand = true;


    /**
     * Set after the first initUdp call even if initialising the socket threw, so a failed setup is
     * not attempted again by this presenter.
     */
    private boolean iniVideoUdp = false;


    /**
     * Set once the decoder has been registered and initialised by initH264, and never cleared
     * here.
     */
    private boolean initFFMPEG = false;


    /**
     * True between a successful startThread and the next stopThread; it keeps a second start from
     * submitting duplicate workers.
     */
    private boolean startThread = false;


    private WeakReference<C05Activity> c05ActivityWeakReference;

    private WifiHandle wifiHandle;


    public static boolean fullScreen = false;

    /**
     * Toggled by btnFixHight on each press.
     */
    public static boolean fixHeight = false;


    /**
     * ---------------- parameter ------------------
     */


    public static int microPitch = 0;


    /**
     * Trim values: updatePitch steps microPitch by one, and onDestory resets both to zero.
     */
    public static int microRoll = 0;


    /**
     * Neutral stick value; every channel starts here and returns here when its stick is released.
     */
    public static int centerValue = 127;


    public static int accelerator = centerValue;


    public static int elevator = centerValue;


    public static int rudder = centerValue;


    public static int flaps = centerValue;


    /**
     * Set by calculateSensitiveness to 4 - progress / 80, using integer division.
     */
    public static int sensitiveness = 2;
    /**
     * Timer thread of the current recording, or null when none is running; RecordThread compares
     * itself with this field to know it is still current.
     */
    private RecordThread recordThread;


    /**
     * Shutter-sound player, created in initMp3 or lazily on the first photo, and released in
     * onDestory.
     */
    private MediaPlayer mp3MediaPlayer;

    private Timer timer;

    private List<ScanResult> scanResults;


    /**
     * Guards SPS so the stream parameters are requested once; onDestory clears it.
     */
    public boolean openVideo = false;


    /**
     * Seconds elapsed in the current recording, counted by RecordThread and reset to zero when
     * recording stops.
     */
    private int count = 0;


    public boolean recordStatus = false;


    /**
     * Value stored by updateAdjust; btnRmTriml opens the adjust panel only while it is zero.
     */
    private int verticalMicaoAdjust = 0;


    /**
     * Set to end RecordThread's loop when recording stops or the screen is destroyed.
     */
    private boolean stop = false;
    /**
     * Result of the latest updateWifi call made while a view was attached; the capture, lock and
     * calibration buttons check it.
     */
    private boolean isConnectDevice = false;

    /**
     * Holds the dialog most recently built; each click listener dismisses through this field, so
     * it acts on whichever dialog was created last.
     */
    private DialogUtils dialogUtils;

    private DialogUtils dialogUtils1;

    public static final int GPS_REQUEST_CODE = 1;


    public static boolean lock = true;


    private DialogUtils.Builder builder;


    private ToastUtils toastUtils;

    /**
     * The activity is held in a WeakReference so the presenter does not keep it alive; get()
     * returns null once it has been collected, which is why later methods test it.
     */
    public C05PresenterImpl(C05View view, C05Activity activity) {
        this.view = view;
        c05ActivityWeakReference = new WeakReference<C05Activity>(activity);
        wifiHandle = WifiHandle.getInstance(activity);
        builder = new DialogUtils.Builder(activity);
    }

    @Override
    public JoystickControlViewLeft.OnMoveChangeListener getOnMoveChangeListener() {
        // Left stick: x drives rudder, and y drives throttle or elevator depending on
        // americanHand.
        return new JoystickControlViewLeft.OnMoveChangeListener() {
            @Override
            public void onMoveChange(float x, float y) {

                // Dead zone: a value from 108 to 148 snaps to 128, so x = 120 becomes 128 while x
                // = 150 passes through unchanged.
                if (x >= 108 && x <= 148) {
                    x = 128.0f;
                }

                if (y >= 108 && y <= 148) {
                    y = 128.0f;
                }

                // On release, the left stick's channels go back to centerValue (127) rather than
                // keeping the last position.
                if (JoystickControlViewLeft.leftUp) {
                    if (americanHand) {
                        accelerator = centerValue;
                        rudder = centerValue;
                    } else {
                        rudder = centerValue;
                        elevator = centerValue;
                    }
                } else {
                    if (americanHand) {
                        rudder = (int) x;
                        accelerator = (int) y;
                    } else {
                        rudder = (int) x;
                        elevator = (int) y;
                    }
                }
            }
        };
    }

    @Override
    public JoystickControlViewRight.OnMoveChangeListener getOnMoveChangeListenerRight() {
        // Right stick: y drives elevator in the American layout or throttle otherwise, and x
        // always drives flaps.
        return new JoystickControlViewRight.OnMoveChangeListener() {
            @Override
            public void onMoveChange(float x, float y) {
                // Uses the same 108 to 148 dead zone as the left stick.
                if (x >= 108 && x <= 148) {
                    x = 128.0f;
                }

                if (y >= 108 && y <= 148) {
                    y = 128.0f;
                }
                // Released stick: its y channel and flaps return to centerValue.
                if (JoystickControlViewRight.rightUp) {
                    if (americanHand) {
                        elevator = centerValue;
                    } else {
                        accelerator = centerValue;
                    }
                    flaps = centerValue;
                } else {
                    if (americanHand) {
                        elevator = (int) y;
                    } else {
                        accelerator = (int) y;
                    }
                    flaps = (int) x;
                }
            }
        };
    }


    @Override
    public void initData() {
        // Device info is initialised before the view loads its data, and only while the activity
        // still exists.
        if (c05ActivityWeakReference.get() != null) {
            DeviceInfo.iniDeviceInfo(c05ActivityWeakReference.get());
        }
        view.initData();
    }

    @Override
    public void initUdp() {
        if (!iniVideoUdp) {
            try {
                ReceiveVideoUdpThread.initUDP();
            } catch (Exception e) {
                e.printStackTrace();
            }
            iniVideoUdp = true;
        }
    }

    @Override
    public void initH264() {
        if (!initFFMPEG) {
            // Both calls run once per presenter, guarded by initFFMPEG.
            H264.registerAll(0, 0);
            H264.initDecoder(0, 0);
            initFFMPEG = true;
        }
    }

    @Override
    public void SPS() {
        if (!openVideo) {
            ReceiveVideoUdpThread.requestSPS();
            openVideo = true;
        }
    }

    /**
     * Index 1 selects the USA layout background and index 0 the Japan one.
     */
    private void showControlHabitBg(int index) {
        view.updateHandleMode(index);
    }

    @Override
    public void btnUsaMode() {
        americanHand = true;
        showControlHabitBg(1);
    }

    @Override
    public void btnJapanMode() {
        americanHand = false;
        showControlHabitBg(0);
    }

    @Override
    public void btnlocked() {
        if (isConnectDevice) {
            // Unlocking sets lockStatus true and lock false and passes 0 to the view; locking
            // reverses all three and passes 1.
            if (!lockStatus) {
                try {
                    SendUdpThread.outBytesQueue.put(Controler.unlock());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                lockStatus = true;
                lock = false;
                view.updateLock(0);
            } else {
                try {
                    SendUdpThread.outBytesQueue.put(Controler.lock());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                lockStatus = false;
                lock = true;
                view.updateLock(1);
            }
        } else {
            showDisconnect();
        }
    }

    @Override
    public void btnRecord() {
        if (isConnectDevice) {
            if (!recordStatus) {
                // The video and its preview picture are named from the system time, and the
                // picture goes into the mp4Pic subfolder.
                H264.setSavePath(getSavePath(TimeUtil.getSystemTime() + ".mp4"), getSaveMp4PicPath(TimeUtil.getSystemTime() + ".jpeg"));
                H264.startRecord();
                recordStatus = true;
                stop = false;
                view.updateRecord(0);
                // recordThread is null after every stop, so each recording gets a new thread; a
                // Thread object can be started only once.
                if (recordThread == null) {
                    recordThread = new RecordThread();
                }
                recordThread.start();
            } else {
                // Stopping resets count and sets stop; the timer thread also ends once
                // recordThread no longer points to it.
                H264.stopRecord();
                recordStatus = false;
                count = 0;
                view.updateRecord(1);
                if (recordThread != null) {
                    stop = true;
                    recordThread = null;
                }
            }
        } else {
            showDisconnect();
        }
    }

    @Override
    public boolean checkRecord() {
        return recordStatus;
    }

    @Override
    public void btnGallery() {
        if (c05ActivityWeakReference.get() != null) {
            // Leaving the screen is refused with a dialog while recording; otherwise worker
            // threads and the GL program are released before the gallery opens.
            if (checkRecord()) {
                showDialog();
            } else {
                releaseGL();
                Intent intent = new Intent(c05ActivityWeakReference.get(), PicMp4SelectorActivity.class);
                // Tags the intent with the origin string under the extra_data key.
                intent.putExtra("extra_data", "from_C05");
                c05ActivityWeakReference.get().startActivity(intent);
            }
        }
    }

    @Override
    public void btnPro() {
        if (c05ActivityWeakReference.get() != null) {
            if (checkRecord()) {
                showDialog();
            } else {
                releaseGL();
                // Opens the block editor activity, with this activity set on the intent.
                MyIntent myIntent = new MyIntent(c05ActivityWeakReference.get(), SimpleActivity.class);
                myIntent.setMainActivity(c05ActivityWeakReference.get());
                c05ActivityWeakReference.get().startActivity(myIntent);
            }
        }
    }

    @Override
    public void btnTakePic() {
        if (isConnectDevice) {
            // Photos go straight into the media folder, unlike recording pictures, which go to
            // mp4Pic; an mp4 path is passed too because setSavePath takes both.
            H264.setSavePath(getSavePath(TimeUtil.getSystemTime() + ".mp4"), getSavePath(TimeUtil.getSystemTime() + ".jpeg"));
            H264.takePicture();
            view.updateTakePic();
            // Covers a photo taken before initMp3 created the player.
            if (mp3MediaPlayer == null) {
                mp3MediaPlayer = MediaPlayer.create(c05ActivityWeakReference.get(), R.raw.shutter);
            }
            mp3MediaPlayer.start();
            // After playback the player is stopped, prepared again and rewound, since a stopped
            // MediaPlayer must be prepared before it can start again; the listener is set afresh
            // on each photo.
            mp3MediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp3MediaPlayer.stop();
                    try {
                        mp3MediaPlayer.prepare();
                        mp3MediaPlayer.seekTo(0);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            showDisconnect();
        }
    }

    @Override
    public void btnBack() {
        // Back is refused while recording, so a recording must be stopped before leaving.
        if (checkRecord()) {
            showDialog();
        } else {
            view.updateBack();
        }
    }

    @Override
    public void releaseGL() {
        // Worker threads are stopped before the program is deleted; _program is reset to 0 and
        // isProgBuilt to false, marking the shared program as not built.
        stopThread();
        GLES20.glDeleteProgram(GLProgram._program);
        GLProgram._program = 0;
        GLProgram.isProgBuilt = false;
    }

    @Override
    public void openSlidMenu() {
        view.updateSlidMenu();
    }

    @Override
    public void btnMenu() {
        view.updateMenu();
    }

    @Override
    public void c05OnResume() {
        // On resume the screen starts out not recording, and a later RecordThread will not exit
        // immediately. A recording still running from before the pause goes on, and the record
        // button stops it.
        if (recordThread == null) {
            recordStatus = false;
            stop = false;
        }
    }

    @Override
    public void showDialog() {
        dialogUtils = builder.setMessage(c05ActivityWeakReference.get().getResources().getString(R.string.recording))
                .setSingleButton(c05ActivityWeakReference.get().getResources().getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogUtils.dismiss();
                    }
                }).createSingleDialog();
        dialogUtils.show();
    }

    @Override
    public void startThread() {
        loadMp4TimeQueueThread = new LoadMp4TimeQueueThread();
        if (!startThread) {
            // Workers are created only while the activity is alive, since ReceiveVideoUdpThread is
            // given the activity.
            if (c05ActivityWeakReference.get() != null) {
                receiveVideoUdpThread = new ReceiveVideoUdpThread(c05ActivityWeakReference.get(), true);
                // The sender outlives stopThread, as the block editor sends through it; the next
                // start replaces it.
                if (sendUdpThread != null) {
                    sendUdpThread.udpClose();
                }
                sendUdpThread = new SendUdpThread();
                outVideoQueueThread = new OutVideoQueueThread();
                flyControlTcpThread = new FlyControlTcpThread();
                ThreadPool.threadPool.submit(loadMp4TimeQueueThread);
                ThreadPool.threadPool.submit(receiveVideoUdpThread);
                ThreadPool.threadPool.submit(outVideoQueueThread);
                ThreadPool.threadPool.submit(flyControlTcpThread);
                ThreadPool.threadPool.submit(sendUdpThread);
                startThread = true;
            }
        }
    }

    @Override
    public void startWifiMonitor() {
        // First wifi check after 2 s, then every 4 s, on the Timer's own thread rather than the UI
        // thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                updateWifi(true);
            }
        }, 2000L, 4000L);
    }

    @Override
    public void stopThread() {
        // Clearing the flag lets the next startThread build fresh workers.
        startThread = false;
        flyControlTcpThread.FlyThreadClose();
        loadMp4TimeQueueThread.threadClose();
        receiveVideoUdpThread.threadClose();
        outVideoQueueThread.closeThread();
    }

    @Override
    public void onDestory() {
        // view is nulled at the end, so a second call does nothing.
        if (view != null) {
            timer.cancel();
            openVideo = false;
            releaseGL();
            sendUdpThread.udpClose();
            // A recording still running is finished, as the record button finishes it.
            if (recordStatus) {
                H264.stopRecord();
            }
            stop = true;
            mp3MediaPlayer.release();
            mp3MediaPlayer = null;
            wifiHandle = null;
            view = null;
            // Trim values are static, so they are reset here rather than carried into the next
            // screen.
            microPitch = 0;
            microRoll = 0;
        }
    }

    @Override
    public void btnRmTriml() {
        if (verticalMicaoAdjust == 0) {
            view.updateAdiust();
        }
        view.updateIvTriml();
    }

    @Override
    public void btnRightRm() {
        view.updateRightRm();
    }

    @Override
    public void btnTopRrim() {
        view.updateTopRm();
    }

    @Override
    public void btnLeftRm() {
        view.updateLeftRm();
    }

    @Override
    public void btnFullScreen() {
        view.updateFullScreen();
    }

    @Override
    public void updateAdjust(int index) {
        this.verticalMicaoAdjust = index;
    }

    @Override
    public void initMp3() {
        if (c05ActivityWeakReference.get() != null) {
            mp3MediaPlayer = MediaPlayer.create(c05ActivityWeakReference.get(), R.raw.shutter);
        }
    }

    @Override
    public void btnFourAxes() {

        try {
            SendUdpThread.outBytesQueue.put(Controler.fourAxes());
            view.showAxesBg(0);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void btnSixAxes() {

        try {
            SendUdpThread.outBytesQueue.put(Controler.sixAxes());
            view.showAxesBg(1);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void btnEightAxes() {
        try {
            SendUdpThread.outBytesQueue.put(Controler.eightAxes());
            view.showAxesBg(2);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void btnFixHight() {
        fixHeight = !fixHeight;
    }

    @Override
    public void updatePitch(boolean add) {
        // Each press moves pitch trim by one; this method applies no bound.
        if (add) {
            microPitch++;
        } else {
            microPitch--;
        }
    }


    @Override
    public void calculateSensitiveness(int progress) {
        // Integer division changes the value once every 80 steps: progress 0 to 79 gives 4, 80
        // gives 3, 160 gives 2, 240 gives 1 and 320 gives 0.
        sensitiveness = 4 - progress / 80;
    }

    @Override
    public boolean updateWifi(boolean show) {
        // Builds a new WifiHandle directly if the field was cleared, whereas getWifiHandle uses
        // getInstance.
        if (wifiHandle == null && c05ActivityWeakReference.get() != null) {
            wifiHandle = new WifiHandle(c05ActivityWeakReference.get());
        }
        // The device counts as connected when the current SSID contains GHOST; the state changes
        // only while a view is attached, so after onDestory the last result is returned.
        if (wifiHandle.getWifiManager().getConnectionInfo().getSSID().contains("GHOST")) {
            if (view != null) {
                view.updateWifi(0);
                isConnectDevice = true;
            }
        } else {
            if (view != null) {
                view.updateWifi(1);
                isConnectDevice = false;
            }
        }
        return isConnectDevice;
    }

    @Override
    public void btnCalibration() {
        if (isConnectDevice) {
            // Calibration is sent only in the locked state (lockStatus false), as three identical
            // packets queued back to back. While unlocked, a toast shows for 1000 ms; its instance
            // is created once and reused.
            if (!lockStatus) {
                try {
                    SendUdpThread.outBytesQueue.put(Controler.calibration());
                    SendUdpThread.outBytesQueue.put(Controler.calibration());
                    SendUdpThread.outBytesQueue.put(Controler.calibration());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                if (toastUtils == null) {
                    toastUtils = new ToastUtils(c05ActivityWeakReference.get(), R.layout.layout_toast, "请先上锁");
                }
                toastUtils.show(1000);
            }
        } else {
            showDisconnect();
        }
    }

    private void showDisconnect() {
        dialogUtils = builder.setMessage(c05ActivityWeakReference.get().getString(R.string.DisconnectToast))
                .setSingleButton(c05ActivityWeakReference.get().getString(R.string.know), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogUtils.dismiss();
                    }
                })
                .createSingleDialog();
        // The message dialog is shown only if that instance is not already showing.
        if (!dialogUtils.isShowing()) dialogUtils.show();
    }

    @Override
    public boolean checkHandleMode() {
        return americanHand;
    }

    @Override
    public WifiHandle getWifiHandle() {
        // Uses the WifiHandle singleton, so a handle cleared in onDestory is replaced by the
        // shared instance while the activity is alive.
        if (wifiHandle == null && c05ActivityWeakReference.get() != null) {
            wifiHandle = WifiHandle.getInstance(c05ActivityWeakReference.get());
        }
        return wifiHandle;
    }

    @Override
    public void btnWifiScan() {
        if (wifiHandle == null && c05ActivityWeakReference.get() != null) {
            wifiHandle = new WifiHandle(c05ActivityWeakReference.get());
        }
        // Wifi is switched on first. The scan dialog opens only when GPS is on; otherwise a dialog
        // asks for location, and both of its buttons just dismiss it.
        if (!wifiHandle.isWifiOpen()) {
            wifiHandle.openWifi();
        }
        if (wifiHandle.isGpsOpen(c05ActivityWeakReference.get())) {
            DialogFragment dialogFragment = new WifiFragment();
            dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
            if (c05ActivityWeakReference.get() != null) {
                dialogFragment.show(c05ActivityWeakReference.get().getSupportFragmentManager(), "fix_type");
            }
        } else {
            dialogUtils = builder.setMessage(c05ActivityWeakReference.get().getString(R.string.request_gps_permission_location))
                    .setNegativeButton(c05ActivityWeakReference.get().getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogUtils.dismiss();
                        }
                    })
                    .setPositiveButton(c05ActivityWeakReference.get().getString(R.string.know), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogUtils.dismiss();
                        }
                    })
                    .createTwoButtonDialog();
            dialogUtils.show();
        }
    }

    private String getSavePath(String name) {
        // Joins the media path and the name with a slash, so a name of 1.mp4 lands directly in the
        // media folder.
        return APPManager.getMediaPath() + "/" + name;
    }

    private String getSaveMp4PicPath(String name) {
        return APPManager.getMediaPath() + "/mp4Pic/" + name;
    }

    /**
     * Counts the seconds of one recording and pushes the elapsed time to the view as minutes and
     * seconds.
     */
    private class RecordThread extends Thread {
        @Override
        public void run() {
            super.run();
            // count goes up once per second of sleep, and the elapsed time is pushed to the view
            // from this thread. A newer recording's thread in recordThread also ends this one.
            while (!stop && recordThread == this) {
                try {
                    Thread.sleep(1000);
                    count++;
                    // A recording stopped during the sleep shows no further time, so nothing is
                    // posted to a screen that may be closing.
                    if (view != null && !stop && recordThread == this) {
                        view.updateRecordTime(getTimeString(count));
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Formats seconds as minutes : seconds, zero-padding one-digit parts: 75 gives 01 : 15 and
     * 3600 gives 60 : 00. Minutes are not split into hours, so 6000 gives 100 : 00.
     */
    private String getTimeString(int sec) {
        int min = sec / 60;
        int second = sec % 60;
        StringBuilder minResult = null;
        StringBuilder secResult = null;
        if (String.valueOf(min).length() == 1) {
            minResult = new StringBuilder();
            minResult.append("0");
        } else {
            minResult = new StringBuilder();
            minResult.append("");
        }
        minResult.append(min);
        if (String.valueOf(second).length() == 1) {
            secResult = new StringBuilder();
            secResult.append("0");
        } else {
            secResult = new StringBuilder();
            secResult.append("");
        }
        secResult.append(second);
        StringBuilder totalResult = new StringBuilder();
        totalResult.append(minResult.toString());
        totalResult.append(" : ");
        totalResult.append(secResult.toString());
        return totalResult.toString();
    }

    /**
     * Keeps the first result for each non-empty SSID, so SSIDs A, A, B give A and B; empty-SSID
     * entries are left out and are also removed from the list passed in.
     */
    private List<ScanResult> filterScanResults(List<ScanResult> scanResults) {
        List<ScanResult> list = new ArrayList<ScanResult>();
        for (int i = 0; i < scanResults.size(); i++) {
            ScanResult scanResult = scanResults.get(i);
            if (scanResult.SSID.length() == 0) {
                scanResults.remove(i);
            } else {
                if (list.size() > 0) {
                    boolean contains = false;
                    for (ScanResult result : list) {
                        if (result.SSID.equals(scanResult.SSID)) {
                            contains = true;
                            break;
                        }
                    }
                    if (contains) {
                        continue;
                    }
                }
                list.add(scanResult);
            }
        }
        return list;
    }

    /**
     * ---------------------------Thread definition -----------------
     */

    LoadMp4TimeQueueThread loadMp4TimeQueueThread;                          // 更新Mp4视频时长线程
    ReceiveVideoUdpThread receiveVideoUdpThread;                            // 接收视频数据线程
    private SendUdpThread sendUdpThread;                                    // 发送数据到飞控板线程
    OutVideoQueueThread outVideoQueueThread;                                // 解码发送到屏幕线程
    /**
     * Created and submitted in startThread, and closed in stopThread.
     */
    FlyControlTcpThread flyControlTcpThread;

}
