/*
 * Acts as the presenter for a drone control screen, sitting between the activity's view and two
 * links to the aircraft. Flight commands, such as stick values, take-off, landing, calibration and
 * axis selection, are put on the static UDP outgoing queue. Camera commands and SD card reports
 * travel as JSON over the TCP controller. UDP replies enter through processBaseInfo and update the
 * view, and the counters they bump are later checked by processHeartInfo to decide the connection
 * state. Photo and video capture go through the preview manager and are gated by the shared
 * isRecording and isCorrect flags.
 */
package com.lanrinor.mkf.presenter;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;

import com.lanrinor.mkf.R;
import com.lanrinor.mkf.common.LogUtil;
import com.lanrinor.mkf.common.ThreadPool;
import com.lanrinor.mkf.interfaces.C06.C06Presenter;
import com.lanrinor.mkf.interfaces.C06.C06View;
import com.lanrinor.mkf.model.MR100Remote;
import com.lanrinor.mkf.protocol.MR100.FlyContronl;
import com.lanrinor.mkf.thread.C06SendBasic;
import com.lanrinor.mkf.thread.C06SendHeart;
import com.lanrinor.mkf.thread.C06UdpClient;
import com.lanrinor.mkf.utils.TimeUtil;
import com.lanrinor.mkf.video.C06.C06PreViewManager;
import com.lanrinor.mkf.video.MR100.OnConnectedListener;
import com.lanrinor.mkf.video.MR100.OnDisconnectedListener;
import com.lanrinor.mkf.video.MR100.OnReceiveDataListener;
import com.lanrinor.mkf.video.MR100.TakePictureListener;
import com.lanrinor.mkf.view.AboutActivity;
import com.lanrinor.mkf.view.C06ViewActivity;
import com.lanrinor.mkf.view.PicMp4SelectorActivity;
import com.lanrinor.mkf.widget.JoystickControlViewRight;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Most actions are refused while a recording runs: they call showRecording instead of acting.
 */
public class C06ViewPresenterImpl implements C06Presenter {
    /**
     * The activity is held weakly so the presenter does not keep it alive; every later get()
     * assumes it still exists.
     */
    private WeakReference<C06ViewActivity> c06ViewActivityWeakReference;
    /**
     * Stick state shared between the joystick listeners, which write it, and C06SendFlyData, which
     * reads it on a pool thread.
     */
    private MR100Remote c06Remote;
    private C06SendFlyData c06SendFlyData;
    private C06SendHeart c06SendHeartThread;
    private C06SendBasic c06SendBasic;
    private C06View c06View;
    private C06UdpClient c06UdpClient;
    private final String mediaPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LiteBee/C06/picture";
    private final String mediaMp4Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LiteBee/C06/mp4";
    /**
     * Counts base-info replies since the last processHeartInfo check; that check resets it.
     */
    private int heartCount = 0;
    /**
     * Counts heartbeat checks that saw too few replies; it is reset only on a disconnect or by
     * clearHeartLost.
     */
    private int heartLostCount = 0;
    private boolean isConnect = false;
    private boolean isRecording = false;
    /**
     * Set to end the RecordTime loop; cleared again when a new recording starts.
     */
    private boolean recordStop = false;
    /**
     * Seconds of the current recording, advanced by RecordTime and reset to 0 when recording
     * stops.
     */
    private int timeCount = 0;
    private RecordTime recordTime;
    private String updateFile = null;
    /**
     * Card state from the TCP "online" field; getSdStatus treats only the value 1 as mounted.
     */
    private int Mount = 0;

    private MediaPlayer shutMP;
    /**
     * Chooses which stick drives throttle; changed only by sildMenuHandle.
     */
    private boolean isJapan_Mode = false;

    /**
     * Set by c06Finish and cleared by sendThreadStart; it decides whether the stop methods shut
     * down everything or only the stick sender.
     */
    private boolean isFinish = false;
    /**
     * True from sendCabration until a status value above 90 arrives; while true, photos are
     * refused and progress is shown.
     */
    private boolean isCorrect = false;
    private boolean isTakeOff = false;
    private String romateVersion = null;

    private final String UPGRADE_FILE_PRIFIX = "update-";
    private final String UPGRADE_FILE_POSTFIX = ".zip";

    /**
     * The remote starts with all four axes at zero, so the first queued stick packet is neutral.
     */
    public C06ViewPresenterImpl(C06ViewActivity context, C06View view) {
        if (c06ViewActivityWeakReference == null) {
            c06ViewActivityWeakReference = new WeakReference<C06ViewActivity>(context);
            this.c06View = view;
        }
        if (c06Remote == null) {
            c06Remote = new MR100Remote(0, 0, 0, 0);
        }
    }

    /**
     * Each call counts as one heartbeat for processHeartInfo, and it also pushes power (byte 43),
     * flight mode (byte 42) and version (byte 57) to the view.
     */
    private void getBaseInfo(byte[] bytes) {
        heartCount++;
        c06View.updatePower(bytes[43]);
        c06View.updateFlyMode(bytes[42]);
        // The byte is signed, so a value above 127 shows as a negative number.
        romateVersion = "" + bytes[57];
        c06View.updateVersionTV("" + bytes[57]);

    }

    @Override
    public void c06About() {
        if (!isRecording) {
            Intent intent = new Intent(c06ViewActivityWeakReference.get(), AboutActivity.class);
            intent.putExtra("planeType", "Litebee");
            c06ViewActivityWeakReference.get().startActivity(intent);
        } else {
            c06View.showRecording();
        }
    }

    @Override
    public void c06Finish() {
        if (!isRecording) {
            this.isFinish = true;
            c06ViewActivityWeakReference.get().finish();
        } else {
            c06View.showRecording();
        }
    }

    @Override
    public void c06ToPreview() {
        if (!isRecording) {
            Intent intent = new Intent(c06ViewActivityWeakReference.get(), PicMp4SelectorActivity.class);
            intent.putExtra("extra_data", "from_C06");
            c06ViewActivityWeakReference.get().startActivity(intent);
        } else {
            c06View.showRecording();
        }
    }

    /**
     * Opens the system Wi-Fi settings and then kills this app's own process, so no state here
     * survives; it is refused while a recording runs.
     */
    @Override
    public void c06ToSet() {
        if (!isRecording) {
            c06ViewActivityWeakReference.get().startActivity(new Intent(
                    Settings.ACTION_WIFI_SETTINGS));
            Process.killProcess(Process.myPid());
        } else {
            c06View.showRecording();
        }

    }

    @Override
    public void clearHeartLost() {
        heartLostCount = 0;
    }

    /**
     * Copies the update asset into the cache directory in 1024-byte chunks and returns the path of
     * the copy. A copy error is only printed, and the path is returned anyway.
     */
    @Override
    public String getAssetsPath(Context context) {
        // getLocalVersion finds the update asset and sets updateFile to its name.
        getLocalVersion();
        File file = new File(context.getCacheDir(), updateFile);
        try {
            InputStream inputStream = context.getAssets().open(updateFile);
            try {
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    int len = -1;
                    byte[] buf = new byte[1024];
                    // read returns -1 at the end of the stream, so the loop stops there; a 0 would
                    // also stop it.
                    while ((len = inputStream.read(buf)) > 0) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                } finally {
                    fos.close();
                }
            } finally {
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }

    @Override
    public boolean getIsConnect() {
        return isConnect;
    }

    /**
     * Left stick: in Japan mode it sets yaw and pitch, otherwise yaw and throttle. When the static
     * rightUp flag is set, both of those axes go to zero. Floats are cut toward zero by the cast,
     * so 12.7 becomes 12 and -3.9 becomes -3.
     */
    @Override
    public JoystickControlViewRight.OnMoveChangeListener getOnMoveChangeListenerLeft() {
        return new JoystickControlViewRight.OnMoveChangeListener() {
            @Override
            public void onMoveChange(float x, float y) {

                if (isJapan_Mode) {
                    if (JoystickControlViewRight.rightUp) {
                        c06Remote.pitch = 0;
                        c06Remote.yaw = 0;
                    } else {

                        c06Remote.yaw = (int) x;
                        c06Remote.pitch = (int) y;
                    }
                    Log.w("onMoveChange: pitch ", c06Remote.pitch + "");
                    Log.w("onMoveChange: yaw ", c06Remote.yaw + "");

                } else {

                    if (JoystickControlViewRight.rightUp) {
                        c06Remote.throttle = 0;
                        c06Remote.yaw = 0;
                    } else {

                        c06Remote.yaw = (int) x;
                        c06Remote.throttle = (int) y;
                    }
                    Log.w("onMoveChange: throttle ", c06Remote.throttle + "");
                    Log.w("onMoveChange: yaw ", c06Remote.yaw + "");
                }
            }
        };
    }

    /**
     * Right stick, the mirror of the left listener: in Japan mode it sets roll and throttle,
     * otherwise roll and pitch. It zeroes them on the same rightUp flag.
     */
    @Override
    public JoystickControlViewRight.OnMoveChangeListener getOnMoveChangeListenerRight() {
        return new JoystickControlViewRight.OnMoveChangeListener() {
            @Override
            public void onMoveChange(float x, float y) {
                if (isJapan_Mode) {
                    if (JoystickControlViewRight.rightUp) {
                        c06Remote.throttle = 0;
                        c06Remote.roll = 0;
                    } else {

                        c06Remote.roll = (int) x;
                        c06Remote.throttle = (int) y;
                    }
                    Log.w("onMoveChange: throttle ", c06Remote.throttle + "");
                    Log.w("onMoveChange: roll ", c06Remote.roll + "");

                } else {

                    if (JoystickControlViewRight.rightUp) {
                        c06Remote.pitch = 0;
                        c06Remote.roll = 0;
                    } else {

                        c06Remote.roll = (int) x;
                        c06Remote.pitch = (int) y;
                    }
                    Log.w("onMoveChange: pitch ", c06Remote.pitch + "");
                    Log.w("onMoveChange: roll ", c06Remote.roll + "");
                }

            }
        };
    }

    @Override
    public boolean getSdStatus() {
        return Mount == 1;
    }

    /**
     * Submits the same client instance on every call, creating it only the first time.
     */
    @Override
    public void initUdp() {
        if (c06UdpClient == null) {
            c06UdpClient = new C06UdpClient();
        }
        ThreadPool.threadPool.submit(c06UdpClient);
    }

    /**
     * Starts the TCP link. On connect it sends CMD 0 to ask for device state and marks video as
     * up, and on disconnect it marks video down. Each received string is parsed as JSON and sent
     * by its CMD or REPORT value; a parse or missing-key error is printed and that message is
     * dropped.
     */
    @Override
    public void initVedio() {
        TcpController.getInstance().start(c06ViewActivityWeakReference.get(), new OnConnectedListener() {
            @Override
            public void onConnected() {
                TcpController.getInstance().sendCmd("{\"CMD\":0,\"PARAM\":-1}");
                c06View.updateVedio(1);
            }
        }, new OnDisconnectedListener() {
            @Override
            public void onDisconnected() {
                c06View.updateVedio(0);
            }
        }, new OnReceiveDataListener() {
            @Override
            public void onReceiveData(String data) {

                LogUtil.LOGE("tcp data=" + data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.has("CMD")) {
                        int cmd = jsonObject.getInt("CMD");
                        if (cmd == 0) {
                            JSONObject param = jsonObject.getJSONObject("PARAM");
                            // The SD state only changes when the CMD 0 reply has an M_CARD object;
                            // otherwise Mount keeps its old value.
                            if (param.has("M_CARD")) {
                                JSONObject m_card = param.getJSONObject("M_CARD");
                                Mount = m_card.getInt("online");
                            }
                        } else if (cmd == 71) {
                            int result = jsonObject.getInt("RESULT");
                            // Any RESULT other than 0 is reported to the view as 1.
                            if (result == 0) {
                                c06View.updateResult(0);
                            } else {
                                c06View.updateResult(1);
                            }
                        } else if (cmd == 29) {
                            c06View.updateVedio(1);
                        }
                    } else if (jsonObject.has("REPORT")) {
                        if (jsonObject.getInt("REPORT") == 0) {
                            JSONObject param = jsonObject.getJSONObject("PARAM");
                            Mount = param.getInt("online");
                            if (Mount == 1) {
                                int totalSpace = param.getInt("totalSpace");
                                int userSpace = param.getInt("usedSpace");
                                int freeSpace = param.getInt("freeSpace");
                                // Computed in int before it widens to double, so the fraction is
                                // already dropped. For example, free 3 of total 8 gives 300 / 8 =
                                // 37, and then 37.5 is cast down to 37.
                                double percent = 100 * freeSpace / totalSpace;
                                try {
                                    c06View.updateMountSDCard((int) (percent + 0.5));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                c06View.updateUnMountSDCard();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void isTakeOff(boolean b) {
        this.isTakeOff = b;
    }

    /**
     * Only acts once c06Finish has run; if no client exists yet, a new one is made just so stop
     * can be called on it.
     */
    @Override
    public void mr100udpstop() {
        if (isFinish) {
            if (c06UdpClient == null) {
                c06UdpClient = new C06UdpClient();
            }
            c06UdpClient.stop();
        }
    }

    /**
     * Accepts only packets whose byte 0 is -6 and byte 2 is 1. Byte 3 then picks system info (0)
     * or a response (1); other values are ignored.
     */
    @Override
    public void processBaseInfo(byte[] buff) {
        Log.w("processBaseInfo: ", "----processBaseInfo");

        if (buff == null || buff[0] != -6 || buff[2] != 1) {
            return;
        }
        switch (buff[3]) {
            case 0:
                Log.w("processBaseInfo: ", "系统讯息");
                getSystemInfo(buff);
                break;
            case 1:
                getResponseStutaus(buff);
                break;

        }

    }

    /**
     * Meant to be called at a fixed interval: more than 5 base-info replies since the last call
     * marks the link connected. Otherwise a miss is counted. On the fourth counted miss it reports
     * a disconnect and stops any running recording. Unlike takeVedio, it sends no CMD 5 to the
     * camera.
     */
    @Override
    public void processHeartInfo() {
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
            c06View.updateDisConnect();
            if (isRecording) {
                isRecording = false;
                timeCount = 0;
                c06View.updateTimeTV(1);
                if (recordTime != null) {
                    recordStop = true;
                    recordTime = null;
                }
                C06PreViewManager.getInstance().stopRecord();
            }
        }
    }

    /**
     * Queues the rotate command whether or not the link is connected.
     */
    @Override
    public void rotate() {
        try {
            C06UdpClient.outBytesQueues.put(FlyContronl.getRotate360());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Byte 4 picks the response kind: 0 is base info and so a heartbeat, 4 carries a calibration
     * value in byte 5, and 2 and any other value are ignored.
     */
    private void getResponseStutaus(byte[] data) {
        switch (data[4]) {
            case 0:
                getBaseInfo(data);
                break;

            case 2:
                break;

            case 4:
                getStatusInfo(data[5]);
                break;
        }

    }

    /**
     * Values outside 1 to 99, or any value when no calibration was requested, are ignored. For
     * example, 95 is shown first and then ends calibration by resetting the display to 0.
     */
    private void getStatusInfo(int data) {
        if (isCorrect && data > 0 && data < 100) {
            c06View.updateCorrect(data, true);
            if (data > 90) {
                isCorrect = false;
                c06View.updateCorrect(0, false);
            }
        }
    }

    /**
     * Only logs which version message arrived; the payload is not read.
     */
    private void getSystemInfo(byte[] data) {
        switch (data[4]) {
            case 1://MFLink版本号
                Log.w("MFLink版本号", "固件版本");
                break;
            case 2:

                Log.w("MFPilot版本号", "MFPilot版本号");
                break;
        }
    }

    @Override
    public void sendBasicInfo() {
        if (c06SendBasic == null) {
            c06SendBasic = new C06SendBasic();
        }
        ThreadPool.threadPool.submit(c06SendBasic);
    }

    /**
     * Refused once isTakeOff is set. Otherwise it marks calibration as running, so takePicture
     * refuses and status bytes are shown, and then queues the calibration command.
     */
    @Override
    public void sendCabration() {

        try {
            if (!isTakeOff) {
                isCorrect = true;
                C06UdpClient.outBytesQueues.put(FlyContronl.getCorrectCommend(0, 0));
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendHeart() {
        if (c06SendHeartThread == null) {
            c06SendHeartThread = new C06SendHeart();
        }
        ThreadPool.threadPool.submit(c06SendHeartThread);

    }

    /**
     * Submits the stick sender, which keeps queuing packets until sendThreadStop clears its flag.
     */
    @Override
    public void sendRmoteContronl() {
        if (c06SendFlyData == null) {
            c06SendFlyData = new C06SendFlyData();
        }
        ThreadPool.threadPool.submit(c06SendFlyData);
    }

    /**
     * Creates all three senders together only when none exist yet, then arms their loop flags. It
     * does not submit them: the sendBasicInfo, sendHeart and sendRmoteContronl methods do that.
     */
    @Override
    public void sendThreadStart() {
        this.isFinish = false;
        if (c06SendBasic == null) {
            c06SendBasic = new C06SendBasic();
            c06SendHeartThread = new C06SendHeart();
            c06SendFlyData = new C06SendFlyData();
        }
        c06SendFlyData.isMR100SendFly = true;
        c06SendHeartThread.isMR100HeartSend = true;
        c06SendBasic.isMr100Send = true;
    }

    /**
     * Expects the senders to exist already, through sendThreadStart or the submit methods. The
     * stick stream always stops, while heartbeat and basic info stop only after c06Finish.
     */
    @Override
    public void sendThreadStop() {
        c06SendFlyData.isMR100SendFly = false;
        if (isFinish) {
            c06SendHeartThread.isMR100HeartSend = false;
            c06SendBasic.isMr100Send = false;
        }
    }

    /**
     * Works only while connected. The two mode ids set the stick layout and tell the view 1 for
     * Japan or 0 otherwise. The axis ids queue a 4, 6 or 8 axis selection and return early,
     * leaving the stick mode unchanged, and unknown ids do nothing.
     */
    @Override
    public void sildMenuHandle(int id) {
        if (isConnect) {
            boolean isJapan = false;

            switch (id) {
                //老模式
                case R.id.c06_amc_mode:
                    isJapan = false;
                    break;
                //日本手模式
                case R.id.c06_jpan_mode:
                    isJapan = true;
                    break;
                //四轴
                case R.id.c06_axes4:
                    try {
                        C06UdpClient.outBytesQueues.put(FlyContronl.getAexsSelect(4));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return;
                //六轴
                case R.id.c06_axes6:
                    try {
                        C06UdpClient.outBytesQueues.put(FlyContronl.getAexsSelect(6));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return;
                //八轴
                case R.id.c06_axes8:
                    try {
                        C06UdpClient.outBytesQueues.put(FlyContronl.getAexsSelect(8));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return;
                default:
                    return;
            }
            isJapan_Mode = isJapan;
            int type = isJapan ? 1 : 0;
            c06View.updateStickMode(type);
        } else {
            c06View.showWarning(c06ViewActivityWeakReference.get().getString(R.string.DisconnectToast));
        }
    }

    /**
     * Queues the take-off command only while connected; otherwise the call does nothing.
     */
    @Override
    public void takeOff() {
        if (isConnect) {
            try {
                C06UdpClient.outBytesQueues.put(FlyContronl.takeOff());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Despite its name this queues the land command, and only while connected.
     */
    @Override
    public void takeOn() {
        if (isConnect) {
            try {
                C06UdpClient.outBytesQueues.put(FlyContronl.land());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * A photo needs a running preview, no recording and no calibration. Each failed check shows
     * its own message. The file is named from TimeUtil's current time in the picture folder.
     */
    @Override
    public void takePicture() {
        Log.w("takePicture: ", "-------");
        if (C06PreViewManager.getInstance().isPreviewing()) {
            if (!isRecording) {
                LogUtil.LOGE("calibration1:" + isConnect);
                if (!isCorrect) {
                    File mediaPathFile = new File(mediaPath);
                    if (!mediaPathFile.exists()) {
                        Log.w("takePicture: ", "创建文件夹");
                        mediaPathFile.mkdirs();
                    } else {
                        Log.w("takePicture: ", "文件夹已创建");
                    }

                    String mSavePath = mediaPath + "/" + TimeUtil.getSystemTime() + ".jpg";
                    C06PreViewManager.getInstance().takePicture(mSavePath, new TakePictureListener() {
                        @Override
                        public void onFailed() {
                            c06View.handleResult(false);
                        }

                        @Override
                        public void onSuccess() {
                            shutSound();
                            c06View.handleResult(true);
                            // After a local capture succeeds, CMD 11 asks the camera for one
                            // picture with no delay.
                            TcpController.getInstance().sendCmd("{\"CMD\":11,\"PARAM\":{\"num\":1,\"delay\":0}}");
                        }
                    });
                } else {
                    c06View.showAccing();
                }
            } else {
                c06View.showRecording();
            }
        } else {
            c06View.showWarning(c06ViewActivityWeakReference.get().getString(R.string.DisconnectToast));
        }

    }

    /**
     * Toggles recording while the preview runs. Starting makes the mp4 folder, starts the local
     * recorder and the second counter, and sends CMD 4. Stopping resets the counter, ends the
     * timer and sends CMD 5.
     */
    @Override
    public void takeVedio() {
        if (C06PreViewManager.getInstance().isPreviewing()) {
            Thread thread = null;
            if (!isRecording) {
                File mediaPathFile = new File(mediaMp4Path);
                if (!mediaPathFile.exists()) {
                    mediaPathFile.mkdirs();
                }

                String mSavePath = mediaMp4Path + "/" + TimeUtil.getSystemTime() + ".mp4";
                C06PreViewManager.getInstance().startRecord(mSavePath);
                isRecording = true;
                recordStop = false;
                c06View.updateTimeTV(0);
                // recordTime is set to null on every stop, so each recording normally gets a new
                // Thread; a Thread object cannot be started twice.
                if (recordTime == null) {
                    recordTime = new RecordTime();
                }
                recordTime.start();
                thread = new Thread() {
                    @Override
                    public void run() {
                        TcpController.getInstance().sendCmd("{\"CMD\":4,\"PARAM\":-1}");
                    }
                };

            } else {
                isRecording = false;
                timeCount = 0;
                c06View.updateTimeTV(1);

                if (recordTime != null) {
                    recordStop = true;
                    recordTime = null;
                }
                C06PreViewManager.getInstance().stopRecord();

                thread = new Thread() {
                    @Override
                    public void run() {
                        TcpController.getInstance().sendCmd("{\"CMD\":5,\"PARAM\":-1}");
                    }
                };
            }
            // The TCP command is sent on a new thread, started only after the local state has been
            // updated.
            thread.start();
        } else {
            c06View.showWarning(c06ViewActivityWeakReference.get().getString(R.string.DisconnectToast));
        }
    }

    /**
     * Calls start on the client directly, creating one if none exists yet.
     */
    @Override
    public void udpstart() {
        if (c06UdpClient == null) {
            c06UdpClient = new C06UdpClient();
        }
        c06UdpClient.start();
    }


    /**
     * Pool task that snapshots the shared stick values into a packet and queues it every 10 ms,
     * about 100 packets a second. An interrupt is only printed, so the loop keeps running until
     * isMR100SendFly is cleared, and then it returns 0.
     */
    public class C06SendFlyData implements Callable {
        public boolean isMR100SendFly = true;

        @Override
        public Integer call() {
            while (isMR100SendFly) {
                try {
                    C06UdpClient.outBytesQueues.put(FlyContronl.getRemoteContronl(c06Remote));
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            return 0;
        }
    }

    /**
     * Takes the first root asset ending in .zip, stores it in updateFile, and returns its name
     * without the last four characters. For example, "update-1.2.zip" gives "update-1.2". It
     * returns null if no such asset exists or listing fails.
     */
    private String getLocalVersion() {
        String fileName = null;
        try {
            String[] files = c06ViewActivityWeakReference.get().getAssets().list("");
            for (String file : files) {
                if (file.endsWith(UPGRADE_FILE_POSTFIX)) {
                    fileName = file;
                    updateFile = file;
                    break;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        if (fileName == null) {
            return null;
        }
        return fileName.substring(0, fileName.length() - 4);
    }

    /**
     * Ticks once a second for the active recording, adding to timeCount and pushing the formatted
     * time to the view.
     */
    private class RecordTime extends Thread {
        @Override
        public void run() {
            super.run();
            // recordStop, or a newer recording's thread in recordTime, ends this loop.
            while (!recordStop && recordTime == this) {
                try {
                    Thread.sleep(1000);
                    timeCount++;
                    if (c06View != null) {
                        c06View.updateRecordTime(getTimeString(timeCount));
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Pads minutes and seconds to two digits. For example, 125 gives "02 : 05". Minutes are not
     * folded into hours, so 3725 gives "62 : 05".
     */
    private String getTimeString(int timeCount) {
        String seconds;
        String minutes;
        int second = timeCount % 60;
        int minute = timeCount / 60;
        if (String.valueOf(minute).length() == 1) {
            minutes = "0" + minute;
        } else {
            minutes = "" + minute;
        }
        if (String.valueOf(second).length() == 1) {
            seconds = "0" + second;
        } else {
            seconds = "" + second;
        }
        return minutes + " : " + seconds;
    }

    /**
     * Plays the system camera click after a successful photo.
     */
    private void shutSound() {
        // The player is created once and reused. The click plays only when the notification stream
        // volume is not zero and the system's click sound could be loaded.
        if (shutMP == null) {
            shutMP = MediaPlayer.create(c06ViewActivityWeakReference.get(), Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
        }
        AudioManager audioManager = (AudioManager) c06ViewActivityWeakReference.get().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        if (volume != 0 && shutMP != null) {
            shutMP.start();
        }
    }


}
