/*
 * Presenter for the MR100 flight screen: it reads UDP status frames, tracks the link by counting
 * frames between heartbeat checks, turns joystick moves into the remote's axis values, queues
 * flight commands, and drives a TCP-linked camera for photos, video, SD card status and firmware
 * updates. Byte frames enter through processBaseInfo, which dispatches by frame class either to
 * base info (power, fly mode, axis count) or to calibration progress. Each base frame raises
 * heartCount, and each processHeartInfo call turns that count into the connected flag or into a
 * lost beat. Joystick listeners write into the static mr100Remote, and flight commands go into
 * MRUdpClient.outBytesQueue. While a video is recording, every navigation method refuses and the
 * view shows its recording notice instead.
 */
package com.lanrinor.mkf.presenter;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import com.lanrinor.mkf.R;
import com.lanrinor.mkf.blockly.android.core.SimpleActivity;
import com.lanrinor.mkf.common.LogUtil;
import com.lanrinor.mkf.common.ThreadPool;
import com.lanrinor.mkf.interfaces.MR100.MR100Presenter;
import com.lanrinor.mkf.interfaces.MR100.MR100View;
import com.lanrinor.mkf.model.MR100Remote;
import com.lanrinor.mkf.protocol.MR100.FlyContronl;
import com.lanrinor.mkf.thread.MR100SendBasic;
import com.lanrinor.mkf.thread.MRSendHeartThread;
import com.lanrinor.mkf.thread.MRUdpClient;
import com.lanrinor.mkf.thread.Mr100SendFlyData;
import com.lanrinor.mkf.utils.APPManager;
import com.lanrinor.mkf.utils.DialogUtils;
import com.lanrinor.mkf.utils.TimeUtil;
import com.lanrinor.mkf.video.MR100.OnConnectedListener;
import com.lanrinor.mkf.video.MR100.OnDisconnectedListener;
import com.lanrinor.mkf.video.MR100.OnReceiveDataListener;
import com.lanrinor.mkf.video.MR100.PreviewController;
import com.lanrinor.mkf.video.MR100.TakePictureListener;
import com.lanrinor.mkf.view.AboutActivity;
import com.lanrinor.mkf.view.MR100Activity;
import com.lanrinor.mkf.view.PicMp4SelectorActivity;
import com.lanrinor.mkf.widget.JoystickControlViewRight;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class MR100PresenterImpl implements MR100Presenter {
    /**
     * Raised by every accepted base-info frame and reset to 1 by every processHeartInfo call, so
     * it counts the frames that arrived since the last check.
     */
    private int heartCount = 0;
    /**
     * Counts checks that saw too few frames; a successful check does not clear it, only
     * clearHeartLost and the disconnect itself do, so losses add up across checks.
     */
    private int heartLostCount = 0;
    private boolean isConnect = false;
    /**
     * Static, so every presenter instance shares one remote; the joystick listeners write its axes
     * in place.
     */
    public static MR100Remote mr100Remote = null;
    private MRSendHeartThread mrSendHeartThread = null;
    private MR100SendBasic mr100SendBasic = null;
    private Mr100SendFlyData mr100SendFlyData = null;
    private MRUdpClient mrUdpClient = null;
    private boolean isRecording = false;
    /**
     * Set by mr100Status; while it is 1, the axis-count menu items are ignored.
     */
    private int msgStatus = 0;
    /**
     * Number of base frames seen, capped at 11; the side menu does nothing until it reaches 11.
     */
    private int connectCount = 0;
    /**
     * Tells the running RecordTime loop to end; cleared again when a new recording starts.
     */
    private boolean recordStop = false;
    /**
     * Seconds elapsed in the current recording, shown through updateRecordTime and reset to 0
     * whenever recording stops.
     */
    private int timeCount = 0;
    private final String mediaPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LiteBee/MR100/picture";
    private final String mediaMp4Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LiteBee/MR100/mp4";
    /**
     * Held weakly so the presenter does not keep the activity alive; every navigation, asset and
     * sound call goes through get().
     */
    private WeakReference<MR100Activity> mr100ActivityWeakReference;
    private RecordTime recordTime;
    private MediaPlayer shutMP;
    MR100View view;
    /**
     * True from sendCabration until a progress value of 100 arrives; while it is true, takePicture
     * refuses and shows the calibration notice.
     */
    private boolean isCorrect = false;
    private String romateVersion = null;
    private final String UPGRADE_FILE_PRIFIX = "update-";
    private final String UPGRADE_FILE_POSTFIX = ".zip";
    private DialogUtils dialogUtils = null;
    private DialogUtils.Builder builder = null;
    private String updateFile = null;
    /**
     * Card state from the camera's last reply or report: 1 means a card is online; getSdStatus
     * reads it.
     */
    private int Mount = 0;
    /**
     * Selects which stick drives throttle and which drives pitch; changed only from the side menu.
     */
    private boolean isJapan_Mode = false;
    /**
     * Set by mr100Finish; it gates mr100udpstop and the stopping of the heartbeat and basic-info
     * senders in sendThreadStop.
     */
    private boolean isFinish = false;

    /**
     * The weak-reference field starts null in every new instance, so the first branch always runs;
     * the static remote is created only by the first instance and kept for later ones.
     */
    public MR100PresenterImpl(MR100Activity activity, MR100View view) {
        if (mr100ActivityWeakReference == null) {
            mr100ActivityWeakReference = new WeakReference<MR100Activity>(activity);
            this.view = view;
        }
        if (mr100Remote == null) {
            mr100Remote = new MR100Remote(0, 0, 0, 0);
        }
    }

    @Override
    public void getHeartInfo(byte[] value) {

    }

    private void getSystemInfo(byte[] value) {
        // The length check keeps the read of index 4 in bounds; only subtype 3 is passed on.
        if (value.length > 4 && value[4] == 3) {
            getHeartInfo(value);
        }
    }

    private void getBaseInfo(byte[] value) {
        // Frames of 56 bytes or fewer are dropped because the highest index read below is 56.
        if (value.length <= 56) {
            return;
        }
        heartCount++;
        // Counts 0 through 10 upward and then holds at 11, so the field cannot grow without bound
        // however many frames arrive.
        if (connectCount <= 10) {
            connectCount++;
        } else {
            connectCount = 11;
        }
        int power = value[43];
        view.updatePower(power);
        int flyMode = value[42];
        view.updateFlyMode(flyMode);
        // The axis byte is divided by ten before reaching the view; for example 60 becomes 6 and
        // 45 becomes 4 through integer division.
        int aexs = value[56];
        view.updateAexs(aexs / 10);
    }

    @Override
    public void processBaseInfo(byte[] value) {
        // Accepts only frames longer than 4 bytes whose byte 0 is -6 and byte 2 is 1; byte 3 then
        // picks the handler, and any other frame class is ignored.
        if (value != null
                && value.length > 4
                && value[0] == -6
                && value[2] == 1) {
            byte frameClass = value[3];
            switch (frameClass) {
                case 0:
                    getSystemInfo(value);
                    break;
                case 1:
                    getResponseStutaus(value);
                    break;
            }
        }
    }

    private void getResponseStutaus(byte[] value) {
        // Byte 4 is the subtype: 4 carries calibration progress in byte 5, guarded by its own
        // length check, and 0 carries base info.
        switch (value[4]) {
            case 4:
                if (value.length > 5) {
                    getStatusInfo(value[5]);
                }
                break;
            case 0:
                getBaseInfo(value);
                break;
        }
    }

    /**
     * Acts only while calibration is running: 100 ends it and reports 0 with the flag off, 1 to 99
     * are reported as progress, and anything else is ignored, including bytes above 127, which
     * arrive negative because Java bytes are signed.
     */
    private void getStatusInfo(int correct) {
        if (isCorrect) {
            if (correct == 100) {
                isCorrect = false;
                view.updateCorrect(0, false);
            } else if (correct > 0 && correct < 100) {
                view.updateCorrect(correct, true);
            }
        }
    }

    @Override
    public void sendHeart() {
        // The runnable is created once and the same instance is submitted on each call.
        if (mrSendHeartThread == null) {
            mrSendHeartThread = new MRSendHeartThread();
        }
        ThreadPool.threadPool.submit(mrSendHeartThread);
    }

    @Override
    public void processHeartInfo() {
        // Example: after a check heartCount is 1, so five base frames before the next check bring
        // it to 6 and mark the link connected; four frames leave it at 5 and count as a lost beat.
        if (heartCount > 5) {
            isConnect = true;
            APPManager.MR100Connect = true;
            heartCount = 1;
        } else {
            heartCount = 1;
            heartLostCount++;
        }
        // A fourth counted loss declares disconnection, clears the global flag, and resets the
        // counter so the next disconnect again needs four.
        if (heartLostCount > 3) {
            isConnect = false;
            APPManager.MR100Connect = false;
            heartLostCount = 0;
            view.updateDisConnect();
            // Stops a running recording the same way takeVedio does, but sends no stop command to
            // the camera.
            if (isRecording) {
                isRecording = false;
                timeCount = 0;
                view.updateTimeTV(1);
                if (recordTime != null) {
                    recordStop = true;
                    recordTime = null;
                }
                PreviewController.getInstance().stopRecord();
            }
        }
    }

    @Override
    public void clearHeartLost() {
        heartLostCount = 0;
    }

    @Override
    public boolean getIsConnect() {
        return isConnect;
    }

    /**
     * 获取摇杆的数据
     */
    @Override
    public JoystickControlViewRight.OnMoveChangeListener getOnMoveChangeListenerLeft() {
        // The left stick always sends angle to yaw; its power goes to throttle in the default mode
        // and to pitch in Japan mode. While the static JoystickControlViewRight.rightUp flag is
        // set, both axes it drives are zeroed instead. Casting to int drops the fraction.
        return new JoystickControlViewRight.OnMoveChangeListener() {
            @Override
            public void onMoveChange(float angle, float power) {
                if (isJapan_Mode) {
                    if (JoystickControlViewRight.rightUp) {
                        mr100Remote.pitch = 0;
                        mr100Remote.yaw = 0;
                    } else {
                        mr100Remote.yaw = (int) angle;
                        mr100Remote.pitch = (int) power;
                    }
                } else {
                    if (JoystickControlViewRight.rightUp) {
                        mr100Remote.throttle = 0;
                        mr100Remote.yaw = 0;
                    } else {
                        mr100Remote.yaw = (int) angle;
                        mr100Remote.throttle = (int) power;
                    }
                }
            }
        };
    }

    /**
     * 获取摇杆的数据
     */
    @Override
    public JoystickControlViewRight.OnMoveChangeListener getOnMoveChangeListenerRight() {
        // The right stick always sends angle to roll; its power goes to pitch in the default mode
        // and to throttle in Japan mode, so the two listeners swap pitch and throttle between the
        // sticks. Like the left listener, it zeroes its two axes while rightUp is set.
        return new JoystickControlViewRight.OnMoveChangeListener() {
            @Override
            public void onMoveChange(float angle, float power) {
                if (isJapan_Mode) {
                    if (JoystickControlViewRight.rightUp) {
                        mr100Remote.throttle = 0;
                        mr100Remote.roll = 0;
                    } else {
                        mr100Remote.roll = (int) angle;
                        mr100Remote.throttle = (int) power;
                    }
                } else {
                    if (JoystickControlViewRight.rightUp) {
                        mr100Remote.pitch = 0;
                        mr100Remote.roll = 0;
                    } else {
                        mr100Remote.roll = (int) angle;
                        mr100Remote.pitch = (int) power;
                    }
                }
            }
        };
    }

    @Override
    public void sendRmoteContronl() {
        // Created once and resubmitted on each call, like the heartbeat and basic-info senders.
        if (mr100SendFlyData == null) {
            mr100SendFlyData = new Mr100SendFlyData();
        }
        ThreadPool.threadPool.submit(mr100SendFlyData);
    }

    @Override
    public void takeOff() {
        // Queued only while the heartbeat check reports a connection; otherwise the call does
        // nothing. takeOn below follows the same rule for the land command.
        if (isConnect) {
            try {
                MRUdpClient.outBytesQueue.put(FlyContronl.takeOff());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void takeOn() {
        if (isConnect) {
            try {
                MRUdpClient.outBytesQueue.put(FlyContronl.land());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void sendBasicInfo() {
        if (mr100SendBasic == null) {
            mr100SendBasic = new MR100SendBasic();
        }
        ThreadPool.threadPool.submit(mr100SendBasic);
    }

    @Override
    public void initUdp() {
        // initUdp submits the client to the pool, while mr100udpstart calls start on the same
        // lazily created instance.
        if (mrUdpClient == null) {
            mrUdpClient = new MRUdpClient();
        }
        ThreadPool.threadPool.submit(mrUdpClient);
    }

    /**
     * 初始化UDP
     */
    @Override
    public void mr100udpstart() {
        if (mrUdpClient == null) {
            mrUdpClient = new MRUdpClient();
        }
        mrUdpClient.start();
    }

    /**
     * 关闭UDP
     */
    @Override
    public void mr100udpstop() {
        // The UDP client is stopped only after mr100Finish has set isFinish; on other calls it
        // keeps running.
        if (isFinish) {
            if (mrUdpClient == null) {
                mrUdpClient = new MRUdpClient();
            }
            mrUdpClient.stop();
        }
    }

    @Override
    public void sendThreadStart() {
        // All three senders are created together, but only when the basic sender is null, and all
        // three flags are then set.
        isFinish = false;
        if (mr100SendBasic == null) {
            mr100SendBasic = new MR100SendBasic();
            mrSendHeartThread = new MRSendHeartThread();
            mr100SendFlyData = new Mr100SendFlyData();
        }
        mr100SendFlyData.isMR100SendFly = true;
        mrSendHeartThread.isMR100HeartSend = true;
        mr100SendBasic.isMr100Send = true;
    }

    @Override
    public void sendThreadStop() {
        // Fly-data sending always stops; heartbeat and basic-info sending stop only once the
        // screen is finishing, so link monitoring goes on otherwise.
        mr100SendFlyData.isMR100SendFly = false;
        if (isFinish) {
            mrSendHeartThread.isMR100HeartSend = false;
            mr100SendBasic.isMr100Send = false;
        }
    }

    @Override
    public void mr100About() {
        // Opens the About screen with planeType "mr100"; like the other navigation methods, it
        // refuses while recording.
        if (!isRecording) {
            Intent intent = new Intent(mr100ActivityWeakReference.get(), AboutActivity.class);
            intent.putExtra("planeType", "mr100");
            mr100ActivityWeakReference.get().startActivity(intent);
        } else {
            view.showRecording();
        }
    }

    @Override
    public void mr100Finish() {
        if (!isRecording) {
            // isFinish is set before finish() so the later stop calls also stop the UDP client and
            // the remaining senders.
            isFinish = true;
            mr100ActivityWeakReference.get().finish();
        } else {
            view.showRecording();
        }
    }

    @Override
    public void mr100ToProgram() {
        if (!isRecording) {
            // Sets the global isMR100Pro flag before opening the block-programming screen.
            APPManager.isMR100Pro = true;
            mr100ActivityWeakReference.get().startActivity(new Intent(mr100ActivityWeakReference.get(), SimpleActivity.class));
        } else {
            view.showRecording();
        }
    }

    @Override
    public void mr100ToPreview() {
        if (!isRecording) {
            Intent intent1 = new Intent(mr100ActivityWeakReference.get(), PicMp4SelectorActivity.class);
            intent1.putExtra("extra_data", "from_MR100");
            mr100ActivityWeakReference.get().startActivity(intent1);
        } else {
            view.showRecording();
        }
    }

    @Override
    public void mr100ToSet() {
        if (!isRecording) {
            // Opens the system Wi-Fi settings and then ends the app's own process.
            mr100ActivityWeakReference.get().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            view.showRecording();
        }
    }

    /**
     * 侧滑菜单相关点击事件
     *
     * @param id
     */
    @Override
    public void sildMenuHandle(int id) {
        // Menu clicks are silently ignored until 11 base frames have arrived; after that they also
        // need the heartbeat connection. The mode items change only the local stick mapping, and
        // the axis items queue a selection of 4, 6 or 8 unless msgStatus is 1.
        if (connectCount < 11) {
            return;
        }
        if (isConnect) {
            switch (id) {
                case R.id.amc_mode:
                    isJapan_Mode = false;
                    break;
                case R.id.jpan_mode:
                    isJapan_Mode = true;
                    break;
                case R.id.mr100_axes4:
                    if (msgStatus == 1) {
                        return;
                    }
                    try {
                        MRUdpClient.outBytesQueue.put(FlyContronl.getAexsSelect(4));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.mr100_axes6:
                    if (msgStatus == 1) {
                        return;
                    }
                    try {
                        MRUdpClient.outBytesQueue.put(FlyContronl.getAexsSelect(6));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.mr100_axes8:
                    if (msgStatus == 1) {
                        return;
                    }
                    try {
                        MRUdpClient.outBytesQueue.put(FlyContronl.getAexsSelect(8));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } else {
            view.showWarning("未连接设备");
        }
    }

    @Override
    public void sendCabration() {
        try {
            // The flag is set before queuing so that progress frames arriving right afterwards are
            // accepted; it stays set even if the put is interrupted.
            isCorrect = true;
            MRUdpClient.outBytesQueue.put(FlyContronl.getCorrectCommend(0, 0));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void rotate() {
        try {
            MRUdpClient.outBytesQueue.put(FlyContronl.getRotate360());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void mr100Status(int status) {
        this.msgStatus = status;
    }

    @Override
    public void unLock() {
    }

    @Override
    public void emergency() {
        try {
            MRUdpClient.outBytesQueue.put(FlyContronl.emergency());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initVedio() {
        // Starts the camera's TCP link. When the link comes up it sends CMD 0 with PARAM -1, whose
        // reply carries the card state and firmware version. A disconnect reports video state 1,
        // and every incoming message goes to onReceiveData.
        TcpController.getInstance().start(mr100ActivityWeakReference.get(), new OnConnectedListener() {
            @Override
            public void onConnected() {
                TcpController.getInstance().sendCmd("{\"CMD\":0,\"PARAM\":-1}");

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("CMD", 0);
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("K", 565646);
                    jsonObject.put("PARAM", jsonObject1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new OnDisconnectedListener() {
            @Override
            public void onDisconnected() {
                LogUtil.LOGE("tcp connect fail");
                view.updateVedio(1);
            }
        }, new OnReceiveDataListener() {
            @Override
            public void onReceiveData(String data) {
                LogUtil.LOGE("tcp data=" + data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Messages with CMD are replies: 0 carries card and firmware details, 71 the
                    // update result, and 29 marks the video as ready with state 0. Messages with
                    // REPORT 0 carry card space; other messages are ignored, and malformed JSON is
                    // only printed.
                    if (jsonObject.has("CMD")) {
                        int cmd = jsonObject.getInt("CMD");
                        if (cmd == 0) {
                            JSONObject object = jsonObject.getJSONObject("PARAM");
                            if (object.has("K")) {
                                int key = object.getInt("K");
                            }
                            if (object.has("M_CARD")) {
                                JSONObject jsonObject1 = object.getJSONObject("M_CARD");
                                Mount = jsonObject1.getInt("online");
                                if (Mount == 1) {
                                    view.updateMountSDCard(0);
                                } else {
                                    view.updateUnMountSDCard();
                                }
                                view.updateVersionTV(object.getString("FirmWare"));
                                // Both versions lose their dots, the local one also the update
                                // asset's "update-" prefix, and are compared as integers; for
                                // example "1.2.3" becomes 123. Without an update asset no update
                                // is offered.
                                romateVersion = object.getString("FirmWare").replace(".", "");
                                String localversion = getLocalVersion();
                                // An update is offered only when the local number is strictly
                                // greater than the camera's.
                                if (localversion != null && Integer.valueOf(localversion.replace(UPGRADE_FILE_PRIFIX, "").replace(".", "")) > Integer.valueOf(romateVersion)) {
                                    view.updateDeviceVersion();
                                }
                                view.syncDevices();
                            }
                        } else if (cmd == 71) {
                            int result = jsonObject.getInt("RESULT");
                            if (result == 0) {
                                view.updateResult(0);
                            } else {
                                view.updateResult(1);
                            }
                        } else if (cmd == 29) {
                            view.updateVedio(0);
                        }
                    } else if (jsonObject.has("REPORT")) {
                        int report = jsonObject.getInt("REPORT");
                        if (report == 0) {
                            JSONObject jsonObject1 = jsonObject.getJSONObject("PARAM");
                            Mount = jsonObject1.getInt("online");
                            if (Mount == 1) {
                                int totalspace = jsonObject1.getInt("totalSpace");
                                int usedspace = jsonObject1.getInt("usedSpace");
                                int freespace = jsonObject1.getInt("freeSpace");
                                // Reports the free share as a whole percent, for example 30 free
                                // of 120 total gives 25; a total of 0 skips the division and
                                // reports 0.
                                if (totalspace > 0) {
                                    int percent = freespace * 100 / totalspace;
                                    view.updateMountSDCard((int) (percent + 0.5));
                                } else {
                                    view.updateMountSDCard(0);
                                }
                            } else {
                                view.updateUnMountSDCard();
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the first root asset name ending in ".zip" with the last four characters removed,
     * for example "update-1.2.3.zip" gives "update-1.2.3". It also stores the full name in
     * updateFile, which getAssetsPath needs. It returns null when no such asset exists or the
     * listing fails.
     */
    private String getLocalVersion() {
        String version = null;
        String[] fileNames = null;
        try {
            fileNames = mr100ActivityWeakReference.get().getAssets().list("");
            for (String fileName : fileNames) {
                if (fileName.endsWith(UPGRADE_FILE_POSTFIX)) {
                    updateFile = fileName;
                    int endIndex = fileName.length() - 4;
                    return fileName.substring(0, endIndex);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return version;
    }

    @Override
    public void sendUpdateCmd() {

        // Builds CMD 71 with the local version string, prefix included, as PARAM, and sends it on
        // a separate thread. The view gets 0 when sendCmd returns true and 1 otherwise.
        new Thread(new Runnable() {
            @Override
            public void run() {

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("CMD", 71);
                    jsonObject.put("PARAM", getLocalVersion());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (TcpController.getInstance().sendCmd(jsonObject.toString())) {
                    view.updateSenCmdResult(0);
                } else {
                    view.updateSenCmdResult(1);
                }
            }
        }).start();
    }

    @Override
    public void takeVedio() {
        // Toggles recording and needs a running preview. Starting creates the mp4 folder, names
        // the file after TimeUtil.getSystemTime, starts the timer and sends CMD 4 to the camera.
        // Stopping resets the time display, ends the timer and sends CMD 5. Each camera command
        // runs on its own thread.
        if (PreviewController.getInstance().isPreviewing()) {
            if (!isRecording) {
                File videoFile = new File(mediaMp4Path);
                if (!videoFile.exists()) {
                    videoFile.mkdirs();
                }
                String name = TimeUtil.getSystemTime();
                final String path = mediaMp4Path + "/" + name + ".mp4";
                PreviewController.getInstance().startRecord(path);
                isRecording = true;
                recordStop = false;
                view.updateTimeTV(0);
                // Every stop path nulls recordTime, so each recording gets a fresh thread; a
                // Thread object can be started only once.
                if (recordTime == null) {
                    recordTime = new RecordTime();
                }
                recordTime.start();

                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        TcpController.getInstance().sendCmd("{\"CMD\":4,\"PARAM\":-1}");
                    }
                };
                thread.start();
            } else {
                isRecording = false;
                timeCount = 0;
                view.updateTimeTV(1);
                if (recordTime != null) {
                    // Both steps end the old loop: recordStop for the moment, and clearing the
                    // reference so the loop's identity check still fails after the next start
                    // resets recordStop to false.
                    recordStop = true;
                    recordTime = null;
                }
                PreviewController.getInstance().stopRecord();
                Thread thread1 = new Thread() {
                    @Override
                    public void run() {
                        TcpController.getInstance().sendCmd("{\"CMD\":5,\"PARAM\":-1}");
                    }
                };
                thread1.start();
            }
        } else {
            view.showWarning(mr100ActivityWeakReference.get().getString(R.string.vedio_disconnected));
        }
    }

    @Override
    public void takePicture() {
        // A photo needs a running preview, no recording and no calibration in progress. On success
        // the shutter sound plays, the view is told, and CMD 11 asks the camera for one shot with
        // no delay; a failure only informs the view.
        if (PreviewController.getInstance().isPreviewing()) {
            if (!isRecording) {
                if (!isCorrect) {
                    File imgFolder = new File(mediaPath);
                    if (!imgFolder.exists()) {
                        imgFolder.mkdirs();
                    }
                    String picName = TimeUtil.getSystemTime();
                    String path = mediaPath + "/" + picName + ".jpg";
                    PreviewController.getInstance().takePicture(path, new TakePictureListener() {
                        @Override
                        public void onSuccess() {
                            shutSound();
                            view.handleResult(true);
                            TcpController.getInstance().sendCmd("{\"CMD\":11,\"PARAM\":{\"num\":1,\"delay\":0}}");
                        }

                        @Override
                        public void onFailed() {
                            view.handleResult(false);
                        }
                    });
                } else {
                    view.showAccing();
                }
            } else {
                view.showRecording();
            }
        } else {
            view.showWarning(mr100ActivityWeakReference.get().getString(R.string.vedio_disconnected));
        }
    }

    /**
     * The player is created once and reused. It plays only when notification volume is not zero
     * and the system's click sound could be loaded.
     */
    private void shutSound() {
        if (shutMP == null) {
            // 加载声音文件。
            shutMP = MediaPlayer.create(mr100ActivityWeakReference.get(), Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));

        }
        AudioManager audioManager = (AudioManager) mr100ActivityWeakReference.get().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        if (volume != 0 && shutMP != null) {
            shutMP.start();
        }
    }


    @Override
    public String getAssetsPath(Context context) {

        // Copies the update asset named by updateFile, which only getLocalVersion sets, into the
        // cache directory and returns its path. On an IOException the error is printed and the
        // path is still returned.
        File file = new File(context.getCacheDir(), updateFile);
        // 执行拷贝
        try (InputStream is = context.getAssets().open(updateFile);
             FileOutputStream fos = new FileOutputStream(file)) {
            byte[] buffer = new byte[1024];
            int len = 0;
            // read returns -1 at end of stream, which ends the loop.
            while ((len = is.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }

    @Override
    public boolean getSdStatus() {
        // True only when the camera's last reply or report had online equal to 1.
        if (Mount == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Formats seconds as minutes and seconds padded to two digits, for example 75 gives "01 : 15";
     * minutes of 100 or more print in full, so 6000 gives "100 : 00".
     */
    private String getTimeString(int time) {
        int second;
        int minutes;
        minutes = time / 60;
        second = time % 60;
        String finalTimeText = "";
        if (String.valueOf(minutes).length() == 1) {
            finalTimeText = finalTimeText + "0" + minutes;
        } else {
            finalTimeText = finalTimeText + "" + minutes;
        }
        finalTimeText = finalTimeText + " : ";
        if (String.valueOf(second).length() == 1) {
            finalTimeText = finalTimeText + "0" + second;
        } else {
            finalTimeText = finalTimeText + "" + second;
        }
        return finalTimeText;
    }

    /**
     * Timer thread for one recording: it ticks once per second and pushes the formatted elapsed
     * time to the view.
     */
    private class RecordTime extends Thread {
        @Override
        public void run() {
            super.run();
            // recordStop, or a newer recording's thread in recordTime, ends this loop; an interrupt
            // is logged and the loop goes on. timeCount is reset to 0 by both stop paths.
            while (!recordStop && recordTime == this) {
                try {
                    Thread.sleep(1000);
                    // The count rises after each sleep, so the first update shows "00 : 01" one
                    // second after recording starts.
                    timeCount++;
                    if (view != null) {
                        view.updateRecordTime(getTimeString(timeCount));
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
