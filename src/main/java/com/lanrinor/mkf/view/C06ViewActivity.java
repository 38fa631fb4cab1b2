/*
 * Runs the control screen for a connected flying device: two on-screen joysticks, lock state,
 * take-off and landing, calibration, photo and video capture, firmware upload, voice commands and
 * battery, Wi-Fi and version readouts. The C06Presenter does the device work and reports back
 * through the C06View methods near the end, each of which wraps its value in a Message for
 * c06Handler, so the matching UI change runs in handleMessage on the main thread. EventBus events
 * and a Wi-Fi signal receiver also feed in, the first passing raw device bytes to the presenter.
 * Shared fields such as flyMode, unLock, isTakeOff and stickMode are written by handler messages
 * and read by the click and voice handlers to decide which commands are allowed. onCreate builds
 * the presenter and a one-second heartbeat Timer, onResume gives the presenter its start calls,
 * onStop its stop calls, and onDestroy tears everything down.
 */
package com.lanrinor.mkf.view;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanrinor.mkf.R;
import com.lanrinor.mkf.audiorecognizer.VoiceRecognizer;
import com.lanrinor.mkf.base.BaseActivity;
import com.lanrinor.mkf.common.BatteryView;
import com.lanrinor.mkf.common.LogUtil;
import com.lanrinor.mkf.interfaces.C06.C06Presenter;
import com.lanrinor.mkf.interfaces.C06.C06View;
import com.lanrinor.mkf.opengls.C06GLFrameSurface;
import com.lanrinor.mkf.presenter.C06ViewPresenterImpl;
import com.lanrinor.mkf.presenter.TcpController;
import com.lanrinor.mkf.protocol.FTP;
import com.lanrinor.mkf.utils.DialogUtils;
import com.lanrinor.mkf.utils.EventMessage;
import com.lanrinor.mkf.utils.ToastUtils;
import com.lanrinor.mkf.video.C06.C06PreViewManager;
import com.lanrinor.mkf.widget.JoystickControlViewRight;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class C06ViewActivity extends BaseActivity implements View.OnClickListener, C06View {

    /**
     * The views below are filled in by ButterKnife.bind in onCreate and released by
     * unbinder.unbind in onDestroy, so they are unusable before binding and after destruction;
     * several handler cases check for null before touching them.
     */
    @BindView(R.id.c06_right_control)
    JoystickControlViewRight c06_right_contronl;
    @BindView(R.id.c06_left_control)
    JoystickControlViewRight c06_left_contronl;
    @BindView(R.id.c06_battery_text)
    TextView c06_battery_tv;
    @BindView(R.id.c06_wifi_icon_iv)
    ImageView c06_wifi_state;
    @BindView(R.id.c06_battery_captity)
    BatteryView c06_batrery;
    @BindView(R.id.c06_recordtime)
    TextView c06_record_tv;
    @BindView(R.id.c06_surface)
    C06GLFrameSurface c06_surface;
    @BindView(R.id.c06_rg_axes)
    RadioGroup c06_rg_axes;
    @BindView(R.id.c06_rg_handle_mode)
    RadioGroup c06_rg_handle;
    @BindView(R.id.c06_calibration)
    ImageView c06_calibration_btn;
    @BindView(R.id.c06_version_tv)
    TextView c06_version_tv;
    @BindView(R.id.c06_sild_menu)
    RelativeLayout c06_sild_menu;
    @BindView(R.id.c06_gallery)
    ImageView c06_gallery;
    @BindView(R.id.c06_take_vedio)
    ImageView c06_take_vedio;
    @BindView(R.id.c06_take_photo)
    ImageView c06_take_photo;
    @BindView(R.id.c06_locat)
    ImageView c06_locat;
    @BindView(R.id.c06_progress)
    ProgressBar c06_progress;
    @BindView(R.id.c06_take_off)
    ImageView c06_take_off;
    @BindView(R.id.c06_unlock)
    ImageView c06_unlock;
    @BindView(R.id.c06_voice_control)
    ImageView c06_voice_control;
    @BindView(R.id.c06_setting)
    ImageView c06_set;

    private Unbinder unbinder;
    /**
     * Values for Message.what: each C06View method posts one and handleMessage switches on it.
     * They are not contiguous (9 jumps to 16, 25 to 32), so a new code has to be checked against
     * all of them to stay unique.
     */
    private final int C06_MSG_TCP_CONNECTED = 0;
    private final int C06_MSG_TCP_DISCONNECTED = 1;

    private final int C06_MSG_UPDATE_DEVICE_VERSION_PROGRESS = 2;//固件上传进度
    private final int C06_MSG_UPDATE_DISCONNECT = 3;

    private final int C06_MSG_UPDATE_RECORD_TV = 4;
    private final int C06_MSG_UPDATE_RECORD_TIME = 5;

    private final int C06_MSG_UPDATE_SD_MOUNT = 6;// SD卡是否已挂载
    private final int C06_MSG_UPDATE_SD_UNMOUNT = 7;// SD卡无法挂载
    private final int C06_MSG_UPDATE_DEVICE_VERSION_TV = 8;// 更改设备版本号
    private final int C06_MSG_UPDATE_DEVICE_VERSION = 9;// 更新设备固件
    private final int C06_MSG_SYNC_DEVICE_TIME = 16; // 同步时间
    private final int C06_MSG_UPDATE_DEVICE_VERSION_RESULT = 17;//更新设备结果
    private final int C06_MSG_UPDATE_PROGRESS = 18;//校准进度
    private final int C06_MSG_UPDATE_POWER = 19;

    private final int C06_MSG_UPDATE_FLYMODE = 20;// 更新飞行模式

    private final int C06_MSG_IS_RECORDING = 21;// 已在录制中
    private final int C06_MSG_HANDLE_SUCCESS = 22;// 操作成功
    private final int C06_MSG_HANDLE_FAIL = 23;// 操作失败
    private final int C06_MSG_IS_ACCING = 24;// 校准中
    private final int C06_MSG_UPDATE_AEXS = 25;
    private final int C06_MSG_UPDATE_STICKMODE = 32;

    /**
     * Built in onCreate with only the RSSI-changed action, then used to register
     * wifiIntentReceiver in each onResume.
     */
    IntentFilter rssiFilter;
    private C06Presenter c06Presenter;
    private boolean unLock = false;//默认锁定状态
    private boolean isTakeOff = false;//是否已起飞
    /**
     * 10 is the value the handler treats as on the ground (isTakeOff cleared, lock toggling and
     * take-off allowed) and 4 as landing in progress; both fields start at 10 so the screen opens
     * in the grounded state.
     */
    private int flyMode = 10;
    /**
     * Holds the mode from the previous fly-mode message, so a change from 4 to 10 can be detected
     * and the device shown as locked again.
     */
    private int preFlyMode = 10;
    /**
     * Set by C06_MSG_UPDATE_STICKMODE. With 1 the voice commands put rise and descend on the right
     * stick and forward and back on the left; any other value swaps them.
     */
    private int stickMode = 0;
    /**
     * Byte length of the firmware file, set just before the upload starts and used as the divisor
     * in the upload progress listener.
     */
    private long updateTotalSize = 0;
    private boolean isShowLowPower = false;//是否显示过低电量
    /**
     * True while the calibration progress bar is visible and the capture buttons are disabled, so
     * the show and hide steps run once per calibration rather than on every progress message.
     */
    private boolean isCalibrationOk = false;
    /**
     * Toggled by the voice-control button; while true the recognizer is listening and vrTextView
     * stays visible.
     */
    private boolean openVoiceControl = false;//是否启动语音识别

    /**
     * Holds the dialog built most recently from builder; each new dialog replaces it, and the
     * button listeners dismiss whatever it holds at the moment they are clicked.
     */
    private DialogUtils dialogUtils;
    private DialogUtils.Builder builder;
    private AlertDialog dialogUpdate;

    /**
     * Created in onCreate, stopped in onPause and shut down in onDestroy; its results arrive in
     * mVoiceRecognitionListener.
     */
    VoiceRecognizer voiceRecognizer;

    @BindView(R.id.voiceRecongizeTextView)
    TextView vrTextView;

    /**
     * Turns recognized voice commands into the same actions as the touch controls: stick nudges,
     * take-off, landing, lock, unlock and calibration, gated by the same connection, lock and
     * fly-mode checks as the buttons.
     */
    private VoiceRecognizer.VoiceRecognitionListener mVoiceRecognitionListener = new VoiceRecognizer.VoiceRecognitionListener() {
        @Override
        public void onListen() {
            Log.w("VR onListen: ", "");
        }

        @Override
        public void onResult(VoiceRecognizer.Action action, String text) {
            Log.w("VR onResult ", "action:" + action + "   text:" + text);
            vrTextView.setText(text);
            switch (action) {
                case LEFTROTATION: // 左转
                    // Rotation moves the left stick horizontally by 417 either way; the value lies
                    // inside the -1000 to 1000 range set for both sticks in c06initData.
                    c06_left_contronl.voiceControlCodeValue(-417, 0);
                    break;
                case RIGHTROTATION: // 右转
                    c06_left_contronl.voiceControlCodeValue(417, 0);
                    break;
                case LEFT: // 左
                    // Sideways moves use the right stick with a smaller offset of 260 either way.
                    c06_right_contronl.voiceControlCodeValue(-260, 0);
                    break;
                case RIGHT: // 右
                    c06_right_contronl.voiceControlCodeValue(260, 0);
                    break;
                case LANDING: // 降落
                    // Landing needs the unlocked state and a mode other than 10 (grounded) or 4
                    // (already landing); it calls takeOn, the same call the take-off button makes
                    // while airborne.
                    if (unLock) {
                        if (flyMode != 10 && flyMode != 4) {
                            c06Presenter.takeOn();
                        }
                    } else {
                        showWarning(getString(R.string.unlock_device));
                    }
                    break;
                case CABRATE: // 校准
                    // Ignored while the side menu is open, matching the calibration button in
                    // onClick.
                    if (c06_sild_menu.getVisibility() != View.GONE) {
                        return;
                    }
                    if (c06Presenter.getIsConnect()) {
                        c06Presenter.sendCabration();
                    } else {
                        showWarning(getString(R.string.DisconnectToast));
                    }
                    break;
                case LOCK: // 锁定
                    // Lock and unlock need a connection and fly mode 10; in any other mode the
                    // command is dropped silently, since the handler keeps the unlocked state
                    // while flying.
                    if (c06Presenter.getIsConnect()) {
                        if (flyMode != 10) {
                            return;
                        }
                        c06_unlock.setImageResource(R.mipmap.c05_lock);
                        unLock = false;
                    } else {
                        showWarning(getString(R.string.DisconnectToast));
                    }
                    break;
                case UNLOCK: // 解锁
                    if (c06Presenter.getIsConnect()) {
                        if (flyMode != 10) {
                            return;
                        }
                        c06_unlock.setImageResource(R.mipmap.c05_unlock);
                        unLock = true;
                    } else {
                        showWarning(getString(R.string.DisconnectToast));
                    }
                    break;
                case RISE: // 上升
                    // Vertical moves go to the right stick when stickMode is 1, otherwise the
                    // left, each with an offset of 260 on the second argument.
                    if (stickMode == 1) {
                        c06_right_contronl.voiceControlCodeValue(0, 260);
                    } else {
                        c06_left_contronl.voiceControlCodeValue(0, 260);
                    }
                    break;
                case DECLINE: // 下降
                    if (stickMode == 1) {
                        c06_right_contronl.voiceControlCodeValue(0, -260);
                    } else {
                        c06_left_contronl.voiceControlCodeValue(0, -260);
                    }
                    break;
                case TAKEOFF: // 起飞
                    // Voice take-off sends the command directly, without the slider confirmation
                    // the take-off button shows, but still needs the unlocked state and fly mode
                    // 10.
                    if (unLock) {
                        if (flyMode != 10) {
                            return;
                        }
                        c06Presenter.takeOff();
                    } else {
                        showWarning(getString(R.string.unlock_device));
                    }
                    break;
                case FORWARD: // 前进
                    // Forward and back use the stick opposite to the one that rise and descend
                    // use, so the two pairs never share a stick.
                    if (stickMode == 1) {
                        c06_left_contronl.voiceControlCodeValue(0, 260);
                    } else {
                        c06_right_contronl.voiceControlCodeValue(0, 260);
                    }
                    break;
                case BACKWARD: // 后退
                    if (stickMode == 1) {
                        c06_left_contronl.voiceControlCodeValue(0, -260);
                    } else {
                        c06_right_contronl.voiceControlCodeValue(0, -260);
                    }
                    break;
            }
        }

        @Override
        public void onError(String error) {
            Log.w("VR onError: ", "" + error);
        }

        @Override
        public void onPause() {
            Log.w("VR onPause", "");
        }
    };

    /**
     * Updates the Wi-Fi icon on each RSSI change while the activity is resumed; it is registered
     * in onResume and unregistered in onPause.
     */
    private BroadcastReceiver wifiIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // RSSI is negative dBm, so its absolute value grows as the signal weakens. For example
            // -65 gives 65, which falls in the 50 to 69 band and shows wifi_1; -45 gives 45 and
            // shows the full icon; -95 gives wifi_3.
            int wifi = Math.abs(wifiInfo.getRssi());
            Log.w("onReceive: level", "" + wifi);
            if (wifi <= 50) {
                c06_wifi_state.setImageResource(R.mipmap.wifi);
            } else if (wifi < 70) {
                c06_wifi_state.setImageResource(R.mipmap.wifi_1);
            } else if (wifi < 90) {
                c06_wifi_state.setImageResource(R.mipmap.wifi_2);
            } else {
                c06_wifi_state.setImageResource(R.mipmap.wifi_3);
            }
            // The state read from the intent extra is only logged, never shown.
            switch (wifiState) {
                case 0:
                    Log.w("onReceive: 1111", "0");
                    break;
                case 1:
                    Log.w("onReceive: 2222", "1");
                    break;
                case 2:
                    Log.w("onReceive: 3333", "2");
                    break;
                case 3:
                    Log.w("onReceive: 4444", "3");
                    break;
                case 4:
                    Log.w("onReceive: 5555", "4");
                    break;
            }
        }
    };

    /**
     * Created with no looper argument, so it binds to the looper of the thread that builds the
     * activity, the main thread, and handleMessage runs there whichever thread posted the message.
     */
    private Handler c06Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case C06_MSG_TCP_CONNECTED:
                    Log.w("onConnected:", "C06_MSG_TCP_CONNECTED");
                    // Starts the preview only when it is not already running, so repeated
                    // connected reports do not restart it.
                    if (!C06PreViewManager.getInstance().isPreviewing()) {
                        C06PreViewManager.getInstance().startPreview();
                    }
                    break;
                case C06_MSG_TCP_DISCONNECTED:
                    Log.w("onConnected:", "C06_MSG_TCP_DISCONNECTED");
                    // Hides the video surface by both visibility and alpha; the EventBus video
                    // event restores both when the stream comes back.
                    if (null != c06_surface) {
                        c06_surface.setVisibility(View.INVISIBLE);
                        c06_surface.setAlpha(0);
                    }
                    C06PreViewManager.getInstance().stopPreview();
                    break;
                case C06_MSG_UPDATE_DEVICE_VERSION_PROGRESS:
                    break;
                case C06_MSG_UPDATE_DISCONNECT:
                    Log.w("onConnected:", "C06_MSG_UPDATE_DISCONNECT");
                    if (null != c06_wifi_state) {
                        // On disconnect the readouts reset to no signal, "00%" and an empty white
                        // battery; the whole block is skipped once the views are unbound.
                        c06_wifi_state.setImageResource(R.mipmap.wifi_ununited);
                        c06_battery_tv.setText("00%");
                        c06_batrery.setPower(0, Color.WHITE);
                    }
                    break;
                case C06_MSG_UPDATE_RECORD_TV:
                    if (null == c06_record_tv) return;
                    // Status 0 means recording started: the timer shows "00 : 00" and the button
                    // turns into a stop icon. Status 1 means it ended: the icon resets, the timer
                    // hides, and a tablet gets a dialog while a phone gets an 800 ms toast.
                    int status = msg.arg1;
                    if (status == 0) {
                        c06_record_tv.setVisibility(View.VISIBLE);
                        c06_record_tv.setText("00 : 00");
                        c06_take_vedio.setImageResource(R.mipmap.mr100_stop_record);
                    } else if (status == 1) {
                        c06_take_vedio.setImageResource(R.mipmap.record_white);
                        c06_record_tv.setVisibility(View.GONE);
                        if (isPad(C06ViewActivity.this)) {
                            showWarning(getString(R.string.videoComplete));
                        } else {
                            new ToastUtils(C06ViewActivity.this, R.layout.layout_toast, getString(R.string.videoSuccess)).show(800);
                        }
                    }
                    break;
                case C06_MSG_UPDATE_RECORD_TIME:
                    if (null == c06_record_tv) return;
                    String data = (String) msg.obj;
                    c06_record_tv.setText(data);
                    break;
                case C06_MSG_SYNC_DEVICE_TIME:
                    // sync time
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject jsonAll = new JSONObject();
                            JSONObject jsonX = new JSONObject();
                            Calendar c = Calendar.getInstance();
                            try {
                                jsonAll.put("CMD", 29);
                                jsonX.put("YEAR", c.get(Calendar.YEAR));
                                // Calendar.MONTH counts from 0, so 1 is added; March is read as 2
                                // and sent as 3.
                                jsonX.put("MONTH", c.get(Calendar.MONTH) + 1);
                                jsonX.put("DAY", c.get(Calendar.DAY_OF_MONTH));
                                jsonX.put("HOUR", c.get(Calendar.HOUR_OF_DAY));
                                jsonX.put("MINUTE", c.get(Calendar.MINUTE));
                                jsonX.put("SECOND", c.get(Calendar.SECOND));
                                jsonAll.put("PARAM", jsonX);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A failed send is only logged; there is no retry.
                            if (!TcpController.getInstance().sendCmd(jsonAll.toString())) {
                                LogUtil.LOGE("tcp send fail");
                            }
                        }
                    }).start();
                    break;
                case C06_MSG_UPDATE_PROGRESS:
                    LogUtil.LOGE("calibration1:" + msg.arg2);
                    // updateCorrect always sends arg1 as 0, so the branch depends on the progress
                    // in arg2. For example 45 shows the bar at 45 and disables photo, video and
                    // locate; the first value of 90 or more hides the bar, resets it to 0 and
                    // re-enables those buttons.
                    if (msg.arg2 < 90 && msg.arg1 == 0) {
                        if (!isCalibrationOk) {
                            isCalibrationOk = true;
                            c06_progress.setVisibility(View.VISIBLE);
                            c06_take_photo.setEnabled(false);
                            c06_take_vedio.setEnabled(false);
                            c06_locat.setEnabled(false);
                        }
                        c06_progress.setProgress(msg.arg2);
                    } else {
                        if (isCalibrationOk) {
                            isCalibrationOk = false;
                            c06_progress.setVisibility(View.GONE);
                            c06_progress.setProgress(0);
                            c06_take_photo.setEnabled(true);
                            c06_take_vedio.setEnabled(true);
                            c06_locat.setEnabled(true);
                        }
                    }
                    break;
                case C06_MSG_UPDATE_DEVICE_VERSION_TV:
                    Log.w("handleMessage version: ", "version" + (String) msg.obj);
                    if (null == c06_version_tv) return;
                    String version = (String) msg.obj;
                    c06_version_tv.setText(version);
                    break;
                case C06_MSG_UPDATE_DEVICE_VERSION:
                    // Asks the user to confirm a firmware update. Confirming needs the presenter
                    // to report an SD card; it then shows the progress bar and uploads the
                    // firmware file from the presenter's assets path to the device root over FTP.
                    dialogUtils = builder.setMessage(getString(R.string.firmwareUpdate)).
                            setPositiveButton(getString(R.string.confirm), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (c06Presenter.getSdStatus()) {
                                        dialogUtils.dismiss();
                                        hideVirtureMenu();
                                        c06_progress.setVisibility(View.VISIBLE);
                                        String path = c06Presenter.getAssetsPath(getApplicationContext());
                                        File file = new File(path);
                                        // File.length gives 0 for a missing file, and the upload
                                        // thread starts only when the file exists.
                                        updateTotalSize = file.length();
                                        if (file.exists()) {
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        // The upload runs off the main thread. A
                                                        // failed upload is reported as a failed
                                                        // update.
                                                        if (!new FTP().uploadFile(path, "/", uploadProgressListener)) {
                                                            updateResult(1);
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        updateResult(1);
                                                    }
                                                }
                                            }).start();
                                        }
                                    } else {
                                        showWarning(getString(R.string.showNotSDCard));
                                    }
                                }
                            }).setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogUtils.dismiss();
                            hideVirtureMenu();
                        }
                    }).createTwoButtonDialog();

                    if (dialogUtils != null) {
                        dialogUtils.show();
                    }
                    break;
                case C06_MSG_UPDATE_DEVICE_VERSION_RESULT:
                    // Clears the progress bar and shows the outcome. arg1 0 means success; any
                    // other value, such as the 1 sent when the upload fails or throws, shows the
                    // failure toast.
                    if (dialogUpdate != null) {
                        dialogUpdate.dismiss();
                    }
                    // The bar shown when the upload started goes with the result.
                    c06_progress.setVisibility(View.GONE);
                    if (msg.arg1 == 0) {
                        new ToastUtils(C06ViewActivity.this, R.layout.layout_toast, getString(R.string.firmwareUpdate_success)).show(800);
                    } else {
                        new ToastUtils(C06ViewActivity.this, R.layout.layout_fail_toast, getString(R.string.firmwareUpdate_fail)).show(800);
                    }
                    break;
                case C06_MSG_UPDATE_POWER:
                    int power = msg.arg1;
                    // Bands: 30 and above draws white, 21 to 29 draws yellow, and 20 or less
                    // draws red. For example, 25 gives yellow and
                    // 20 gives red. The low-power warning shows only while airborne, and only once
                    // until onStop clears isShowLowPower.
                    if (power >= 30) {
                        c06_batrery.setPower(power, Color.WHITE);
                    } else if (power > 20 && power < 30) {
                        c06_batrery.setPower(power, Color.YELLOW);//黄色
                    } else {
                        c06_batrery.setPower(msg.arg1, Color.RED);
                        if (isTakeOff && !isShowLowPower) {
                            showWarning(getString(R.string.lowPower));
                            isShowLowPower = true;
                        }
                    }
                    c06_battery_tv.setText(String.valueOf(msg.arg1) + "%");
                    break;
                case C06_MSG_UPDATE_FLYMODE:
                    flyMode = msg.arg1;
                    // True only when the previous mode was 4 (landing) and the new one is 10
                    // (grounded), so the device is shown as locked again right after a landing
                    // finishes. Both sides are plain booleans, so the non-short-circuit & gives
                    // the same result as &&.
                    boolean landed = (flyMode == 10) & (preFlyMode == 4);
                    if (landed) {
                        c06_unlock.setImageResource(R.mipmap.c05_lock);
                        unLock = false;
                    }
                    // Grounded: take-off state is cleared here and in the presenter, calibration
                    // is allowed again, and the take-off icon is green when unlocked and gray when
                    // locked.
                    if (flyMode == 10) {
                        isTakeOff = false;
                        c06Presenter.isTakeOff(false);
                        c06_calibration_btn.setEnabled(true);
                        if (unLock) {
                            c06_take_off.setImageResource(R.mipmap.take_off_green);
                        } else {
                            c06_take_off.setImageResource(R.mipmap.take_off_gray);
                        }
                    } else {
                        // Any mode other than 10 counts as flying: mode 4 only swaps the icon to
                        // the landing one, while other modes also mark the device as airborne in
                        // both places. Calibration is then disabled and the screen is forced to
                        // the unlocked state.
                        if (flyMode == 4) {// 降落中，暂时图标显示不一样
                            c06_take_off.setImageResource(R.mipmap.mr100_landing);
                        } else {
                            c06Presenter.isTakeOff(true);
                            isTakeOff = true;
                            c06_take_off.setImageResource(R.mipmap.mr100_land);
                        }
                        c06_calibration_btn.setEnabled(false);
                        c06_unlock.setImageResource(R.mipmap.c05_unlock);
                        unLock = true;
                    }
                    // Saved after all checks so the next message compares against this one; a 4
                    // followed by 10 locks, while 10 followed by 10 does not.
                    preFlyMode = flyMode;
                    break;
                case C06_MSG_IS_RECORDING:
                    new ToastUtils(C06ViewActivity.this, R.layout.layout_fail_toast, getString(R.string.showRecording)).show(800);
                    break;
                case C06_MSG_HANDLE_SUCCESS:
                    new ToastUtils(C06ViewActivity.this, R.layout.layout_toast, getString(R.string.exeSuccess)).show(800);
                    break;
                case C06_MSG_HANDLE_FAIL:
                    new ToastUtils(C06ViewActivity.this, R.layout.layout_fail_toast, getString(R.string.exeFailed)).show(800);
                    break;
                case C06_MSG_IS_ACCING:
                    new ToastUtils(C06ViewActivity.this, R.layout.layout_fail_toast, getString(R.string.calibrating)).show(800);
                    break;
                case C06_MSG_UPDATE_AEXS:
                    int aexsType = msg.arg1;
                    // Only 4, 6 and 8 select a radio button; other values leave the group
                    // unchanged. RadioGroup.check fires the listener set in handleSild when the
                    // selection changes, so a device report also reaches sildMenuHandle.
                    switch (aexsType) {
                        case 4:
                            c06_rg_axes.check(R.id.c06_axes4);
                            break;
                        case 6:
                            c06_rg_axes.check(R.id.c06_axes6);
                            break;
                        case 8:
                            c06_rg_axes.check(R.id.c06_axes8);
                            break;
                        default:
                            break;
                    }
                    break;
                case C06_MSG_UPDATE_STICKMODE:
                    // Only stored here; the voice listener reads it when choosing which stick to
                    // move.
                    stickMode = msg.arg1;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Gives both sticks an X and Y range of -1000 to 1000 and wires each to its own move listener
     * from the presenter. It must run after ButterKnife.bind and after the presenter exists, which
     * is the order used in onCreate.
     */
    private void c06initData() {

        c06_left_contronl.setXData(-1000, 1000);
        c06_left_contronl.setYData(-1000, 1000);
        c06_left_contronl.setOnMoveChangeListener(c06Presenter.getOnMoveChangeListenerLeft());
        c06_left_contronl.setDefaultPosition(1);

        c06_right_contronl.setXData(-1000, 1000);
        c06_right_contronl.setYData(-1000, 1000);
        c06_right_contronl.setOnMoveChangeListener(c06Presenter.getOnMoveChangeListenerRight());
        c06_right_contronl.setDefaultPosition(1);

    }

    /**
     * Both radio groups report through the same presenter method, which receives only the checked
     * view id, so those ids must stay distinct across the two groups.
     */
    private void handleSild() {

        c06_rg_axes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                c06Presenter.sildMenuHandle(checkedId);
            }
        });
        c06_rg_handle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                c06Presenter.sildMenuHandle(checkedId);
            }
        });
    }

    //隐藏虚拟按键
    private void hideVirtureMenu() {
        // Between Honeycomb and KitKat the decor view gets a single flag value; from KitKat on it
        // gets the full-screen and hidden-navigation flags plus the immersive flag, so the bars
        // stay hidden until the user swipes. Every dialog-closing path here calls this to restore
        // full screen.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
            decorView.setSystemUiVisibility(uiOptions);
            // Also makes the navigation bar translucent when it does appear.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * Built once by initUpLoadListener in onCreate and handed to FTP.uploadFile when a firmware
     * upload starts.
     */
    private FTP.UploadProgressListener uploadProgressListener;

    /**
     * Progress callbacks arrive on the upload thread; each is turned into a percentage and posted
     * to c06Handler so any UI work stays on the main thread.
     */
    private void initUpLoadListener() {
        if (uploadProgressListener == null) {
            uploadProgressListener = new FTP.UploadProgressListener() {
                @Override
                public void onUploadProgress(long currentStep) {
                    // The cast to float keeps the fraction: 512 of 2048 bytes gives 0.25 times
                    // 100, so 25. If updateTotalSize is 0 the division gives Infinity (or NaN when
                    // currentStep is also 0), which the int cast turns into Integer.MAX_VALUE or
                    // 0.
                    int percent = (int) ((float) currentStep / updateTotalSize * 100);
                    Message msg = new Message();
                    msg.what = C06_MSG_UPDATE_DEVICE_VERSION_PROGRESS;
                    msg.arg1 = percent;
                    c06Handler.sendMessage(msg);
                }
            };
        }
    }

    /**
     * Treats large and extra-large screen layouts as tablets; normal and small ones return false.
     * Tablets get dialogs where phones get toasts in several places.
     */
    public static boolean isPad(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Created once in onCreate and cancelled and cleared in onDestroy; it runs the heartbeat task.
     */
    private Timer planHeartCountTimer;

    /**
     * Runs on the Timer's own background thread, not the main thread, and only calls the
     * presenter's heartbeat processing.
     */
    private class PlaneHeartTask extends TimerTask {

        @Override
        public void run() {
            c06Presenter.processHeartInfo();
        }
    }

    /**
     * Request code sent with the RECORD_AUDIO permission request.
     */
    private static final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 0;

    /**
     * Asks for microphone access, which the voice recognizer needs, when the permission check
     * finds no grant.
     */
    private void requestPermission() {
        if (ContextCompat.checkSelfPermission(C06ViewActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(C06ViewActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, MY_PERMISSIONS_REQUEST_RECORD_AUDIO);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_c06view_activity;
    }

    /**
     * The order matters: views are bound first, because c06initData and the listeners use them,
     * and the presenter and dialog builder must exist before c06initData reads the presenter's
     * stick listeners.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unbinder = ButterKnife.bind(this);
        rssiFilter = new IntentFilter();
        rssiFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        if (null == c06Presenter) {
            c06Presenter = new C06ViewPresenterImpl(this, this);
        }
        if (null == builder) {
            builder = new DialogUtils.Builder(this);
        }
        c06initData();
        // Registers for EventBus only once, so a second registration does not throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initUpLoadListener();
        if (null == planHeartCountTimer) {
            planHeartCountTimer = new Timer();
        }
        //注册定时回发心跳任务
        planHeartCountTimer.schedule(new PlaneHeartTask(), 1000, 1 * 1000);

        handleSild();

        requestPermission();

        // The recognizer is created last and only starts listening when the voice button is
        // pressed while connected.
        voiceRecognizer = new VoiceRecognizer(this);
        voiceRecognizer.setVoiceRecognitionListener(mVoiceRecognitionListener);
    }

    /**
     * Stops the heartbeat, releases the bound views, then drops queued handler messages so no UI
     * update runs against views that are gone, before unregistering EventBus and stopping preview
     * and voice recognition.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != planHeartCountTimer) {
            planHeartCountTimer.cancel();
            planHeartCountTimer = null;
        }
        unbinder.unbind();
        c06Handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        C06PreViewManager.getInstance().stopPreview();
        voiceRecognizer.stopListening();
        voiceRecognizer.shutdown();
    }

    /**
     * ThreadMode.MAIN delivers these events on the main thread, so the surface can be changed
     * directly here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage event) {
        String action = event.getAction();
        if (action.equals("C06_MSG_UPDATE_VEDIO")) {
            // Shows or hides the video surface by both alpha and visibility, the same pair the
            // disconnect message uses.
            boolean isSuccess = (boolean) event.get("connect_status", false);
            if (isSuccess) {
                c06_surface.setAlpha(1);
                c06_surface.setVisibility(View.VISIBLE);
            } else {
                c06_surface.setAlpha(0);
                c06_surface.setVisibility(View.INVISIBLE);
            }
        } else if (action.equals("C06_RECEIVE_DATA")) {
            // Raw device bytes go to the presenter, which parses them and later calls back through
            // the C06View methods; a null payload is ignored.
            byte[] data = (byte[]) event.get("c06_receive_data", 0);
            if (null != data) {
                c06Presenter.processBaseInfo(data);
            }
        }
    }

    /**
     * Unregisters the receiver registered in onResume, keeping the two calls paired, and stops
     * voice listening without turning the voice-control toggle off.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(wifiIntentReceiver);
        voiceRecognizer.stopListening();
    }

    /**
     * The preview surface is set before the presenter's start calls so the video has a target when
     * it begins; the receiver registered here is removed in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        C06PreViewManager.getInstance().setSurface(c06_surface);
        registerReceiver(wifiIntentReceiver, rssiFilter);
        c06Presenter.udpstart();
        c06Presenter.sendThreadStart();
        c06Presenter.clearHeartLost();
        c06Presenter.initUdp();
        c06Presenter.initVedio();
        c06Presenter.sendRmoteContronl();
        c06Presenter.sendHeart();
        c06Presenter.sendBasicInfo();
    }

    /**
     * Clears isShowLowPower so the low-battery warning can appear once more after the screen
     * returns, then stops the presenter's sender and UDP link, the shared TCP controller and the
     * preview.
     */
    @Override
    protected void onStop() {
        super.onStop();
        isShowLowPower = false;
        c06Presenter.sendThreadStop();
        c06Presenter.mr100udpstop();
        TcpController.getInstance().stop(this);
        C06PreViewManager.getInstance().stopPreview();
    }

    /**
     * One click handler for every button, bound through the ButterKnife OnClick annotation. Most
     * device commands first check the presenter's connection and show the disconnect warning
     * otherwise.
     */
    @Override
    @OnClick({R.id.c06_voice_control, R.id.c06_back_layout, R.id.c06_gallery, R.id.c06_setting, R.id.c06_take_vedio, R.id.c06_take_photo,
            R.id.c06_locat, R.id.c06_layout, R.id.c06_calibration_layout, R.id.c06_about, R.id.c06_sild_back, R.id.c06_take_off, R.id.c06_unlock, R.id.c06_conenct_device})
    public void onClick(View view) {

        String aciton;

        switch (view.getId()) {
            // The voice button toggles: while open it turns voice control off and stops listening;
            // while closed it starts listening only when connected, otherwise it shows the
            // disconnect warning.
            case R.id.c06_voice_control:
                if (openVoiceControl) {
                    if (openVoiceControl) {
                        openVoiceControl = false;
                        c06_voice_control.setImageResource(R.mipmap.voice_close);
                        vrTextView.setText(R.string.closeVoiceControl);
                        // Leaves the "closed" text visible for 2000 ms before hiding it, unless
                        // voice control was opened again meanwhile.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!openVoiceControl) {
                                    vrTextView.setVisibility(View.INVISIBLE);
                                }
                            }
                        }, 2000);
                        voiceRecognizer.stopListening();
                    }
                    return;
                }
                if (c06Presenter.getIsConnect()) {
                    openVoiceControl = true;
                    c06_voice_control.setImageResource(R.mipmap.voice_open);
                    vrTextView.setText(R.string.startVoiceControl);
                    vrTextView.setVisibility(View.VISIBLE);
                    voiceRecognizer.startListening();
                    return;
                }
                aciton = getString(R.string.DisconnectToast);
                showWarning(aciton);
                break;
            case R.id.c06_back_layout:
                LogUtil.LOGI("back_layout");
                c06Presenter.c06Finish();
                break;
            case R.id.c06_conenct_device:
                // Asks before leaving for the connection settings; confirming closes the dialog
                // and hands over to the presenter, cancelling only closes it.
                dialogUtils = builder.setMessage(getString(R.string.whetherConnect_LiteBee)).setPositiveButton(getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogUtils.dismiss();
                        hideVirtureMenu();
                        c06Presenter.c06ToSet();
                    }
                }).setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogUtils.dismiss();
                        hideVirtureMenu();
                    }
                }).createTwoButtonDialog();
                dialogUtils.show();
                break;
            case R.id.c06_layout:
                // A tap on this layout closes the side menu when it is open, sliding it 1000 px to
                // the right over 500 ms; when it is closed the tap does nothing.
                if (c06_sild_menu.getVisibility() == View.VISIBLE) {
                    TranslateAnimation mHiddenAction = new TranslateAnimation(0, 1000, 0, 0);
                    mHiddenAction.setDuration(500);
                    c06_sild_menu.setAnimation(mHiddenAction);
                    c06_sild_menu.setVisibility(View.GONE);
                }
                break;
            case R.id.c06_sild_back:
                // The back button in the menu always runs the same 500 ms slide-out, whether or
                // not the menu is open.
                TranslateAnimation mHiddenAction = new TranslateAnimation(0, 1000, 0, 0);
                mHiddenAction.setDuration(500);
                c06_sild_menu.setAnimation(mHiddenAction);
                c06_sild_menu.setVisibility(View.GONE);
                break;
            case R.id.c06_calibration_layout:
                // Calibration is ignored while the side menu is open and needs a connection.
                if (c06_sild_menu.getVisibility() != View.GONE) {
                    return;
                }
                if (c06Presenter.getIsConnect()) {
                    c06Presenter.sendCabration();
                } else {
                    aciton = getString(R.string.DisconnectToast);
                    showWarning(aciton);
                }
                break;
            case R.id.c06_setting:
                if (c06_sild_menu.getVisibility() == View.GONE) {
                    // Opens the side menu by sliding it in from 1000 px to the right over 500 ms,
                    // only when it is fully gone.
                    TranslateAnimation s_mHiddenAction = new TranslateAnimation(1000, 0, 0, 0);
                    s_mHiddenAction.setDuration(500);
                    c06_sild_menu.setAnimation(s_mHiddenAction);
                    c06_sild_menu.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.c06_gallery:
                c06Presenter.c06ToPreview();
                break;
            case R.id.c06_take_vedio:
                c06Presenter.takeVedio();
                break;
            case R.id.c06_take_photo:
                Log.w("takePicture: ", "c06_take_photo");
                c06Presenter.takePicture();
                break;
            case R.id.c06_locat:
                // Rotation needs the side menu closed, a connection and the airborne state; each
                // failed check shows its own warning, or none for the open menu.
                if (c06_sild_menu.getVisibility() != View.GONE) {
                    return;
                }
                if (c06Presenter.getIsConnect()) {
                    if (isTakeOff) {
                        c06Presenter.rotate();
                    } else {
                        aciton = getString(R.string.take_off_device);
                        showWarning(aciton);
                    }
                } else {
                    aciton = getString(R.string.DisconnectToast);
                    showWarning(aciton);
                }
                break;
            case R.id.c06_about:
                c06Presenter.c06About();
                break;
            case R.id.c06_take_off:
                // Take-off needs a connection and the unlocked state. While airborne the same
                // button calls takeOn to land; on the ground it opens a slider dialog that must be
                // dragged to 80 or more before take-off is sent.
                if (c06Presenter.getIsConnect()) {
                    if (unLock) {
                        if (isTakeOff) {
                            c06Presenter.takeOn();
                        } else {
                            // 开启声明为final类型的Dialog
                            final Dialog dialog = new Dialog(this, R.style.dialog);
                            // 引入定义的布局文件
                            View layout = getLayoutInflater().inflate(R.layout.fly_configure_layout, null);
                            // 设置引入布局文件后的Dialog
                            dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                            // 显示设置完成的Dialog
                            dialog.show();
                            // 拖动滑块到80以上即起飞
                            SeekBar seekBar = (SeekBar) layout.findViewById(R.id.fly_sild_ture);
                            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                    LogUtil.LOGE("progress =" + progress);
                                    // Reaching 80 snaps the slider to 100, closes the dialog and
                                    // sends take-off. The listener is dropped first, so the snap
                                    // does not call it again.
                                    if (progress >= 80) {
                                        seekBar.setOnSeekBarChangeListener(null);
                                        seekBar.setProgress(100);
                                        dialog.dismiss();
                                        hideVirtureMenu();
                                        c06Presenter.takeOff();
                                    }
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {

                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {
                                    // Letting go below 80 snaps the slider back to 5 and keeps the
                                    // dialog open; for example a release at 60 returns to 5.
                                    if (seekBar.getProgress() < 80) {
                                        seekBar.setProgress(5);
                                        hideVirtureMenu();
                                    }
                                }
                            });
                            // Cancel closes the dialog without sending anything.
                            Button cancelTure = (Button) layout.findViewById(R.id.mr100_sild_fly_cancel);
                            cancelTure.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    hideVirtureMenu();
                                }
                            });
                        }
                    } else {
                        aciton = getString(R.string.unlock_device);
                        showWarning(aciton);
                    }
                } else {
                    aciton = getString(R.string.DisconnectToast);
                    showWarning(aciton);
                }
                break;
            case R.id.c06_unlock:
                // Lock and unlock are only switched on the ground (fly mode 10); while flying the
                // tap is ignored, since the fly-mode handler forces the unlocked state then.
                if (c06Presenter.getIsConnect()) {
                    if (flyMode != 10) {
                        return;
                    }
                    if (!unLock) {
                        c06_unlock.setImageResource(R.mipmap.c05_unlock);
                        unLock = true;
                    } else {
                        c06_unlock.setImageResource(R.mipmap.c05_lock);
                        unLock = false;
                    }
                } else {
                    aciton = getString(R.string.DisconnectToast);
                    showWarning(aciton);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called by the presenter with 0 when recording starts and 1 when it ends; the handler updates
     * the record button and timer text.
     */
    @Override
    public void updateTimeTV(int status) {
        Message msg = new Message();
        msg.what = C06_MSG_UPDATE_RECORD_TV;
        msg.arg1 = status;
        c06Handler.sendMessage(msg);
    }

    /**
     * Passes the formatted recording time to the handler, which shows it in the record timer view.
     */
    @Override
    public void updateRecordTime(String timer) {
        Message msg = new Message();
        msg.what = C06_MSG_UPDATE_RECORD_TIME;
        msg.obj = timer;
        c06Handler.sendMessage(msg);
    }

    /**
     * While calibration runs, each progress value goes to the handler with arg1 0; the end call
     * skips the handler and shows the finished message straight away, as a dialog on tablets and a
     * 600 ms toast on phones.
     */
    @Override
    public void updateCorrect(int progress, boolean isStart) {
        if (isStart) {
            Message msg = new Message();
            msg.what = C06_MSG_UPDATE_PROGRESS;
            msg.arg1 = 0;
            msg.arg2 = progress;
            c06Handler.sendMessage(msg);
        } else {
            if (isPad(this)) {
                showWarning(getString(R.string.calibrate_ok));
            } else {
                new ToastUtils(C06ViewActivity.this, R.layout.layout_toast, getString(R.string.calibrate_ok)).show(600);
            }
        }
    }

    /**
     * Command results are shown only on phones; on tablets both success and failure produce no
     * message.
     */
    @Override
    public void handleResult(boolean isSuccess) {
        if (!isPad(this)) {
            if (isSuccess) {
                c06Handler.sendEmptyMessage(C06_MSG_HANDLE_SUCCESS);
            } else {
                c06Handler.sendEmptyMessage(C06_MSG_HANDLE_FAIL);
            }
        }
    }

    /**
     * Opens the firmware-update confirmation dialog through the handler.
     */
    @Override
    public void updateDeviceVersion() {
        c06Handler.sendEmptyMessage(C06_MSG_UPDATE_DEVICE_VERSION);
    }

    /**
     * 0 reports success, any other value failure; the upload thread calls this with 1 when the
     * upload fails.
     */
    @Override
    public void updateResult(int result) {
        Message msg = new Message();
        msg.what = C06_MSG_UPDATE_DEVICE_VERSION_RESULT;
        msg.arg1 = result;
        c06Handler.sendMessage(msg);
    }

    /**
     * Posts the version text for the version view.
     */
    @Override
    public void updateVersionTV(String version) {
        Message msg = new Message();
        msg.obj = version;
        msg.what = C06_MSG_UPDATE_DEVICE_VERSION_TV;
        c06Handler.sendMessage(msg);
    }

    /**
     * 0 stops the preview and hides the surface, 1 starts the preview; other values are ignored.
     */
    @Override
    public void updateVedio(int status) {
        if (status == 0) {
            c06Handler.sendEmptyMessage(C06_MSG_TCP_DISCONNECTED);
        } else if (status == 1) {
            c06Handler.sendEmptyMessage(C06_MSG_TCP_CONNECTED);
        }
    }

    /**
     * Posts the SD card status as arg1.
     */
    @Override
    public void updateMountSDCard(int status) {
        Message msg = new Message();
        msg.what = C06_MSG_UPDATE_SD_MOUNT;
        msg.arg1 = status;
        c06Handler.sendMessage(msg);
    }

    /**
     * Posts an SD-unmount message with no arguments.
     */
    @Override
    public void updateUnMountSDCard() {
        Message msg = new Message();
        msg.what = C06_MSG_UPDATE_SD_UNMOUNT;
        c06Handler.sendMessage(msg);
    }

    /**
     * Posts the message that resets the Wi-Fi, battery text and battery icon to their disconnected
     * values.
     */
    @Override
    public void updateDisConnect() {
        Message msg = new Message();
        msg.what = C06_MSG_UPDATE_DISCONNECT;
        c06Handler.sendMessage(msg);
    }

    /**
     * Builds a one-button dialog through the shared builder and keeps it in dialogUtils so its
     * button can dismiss it and restore full screen.
     */
    @Override
    public void showWarning(String warning) {
        dialogUtils = builder.setMessage(warning).setSingleButton(getString(R.string.know), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUtils.dismiss();
                hideVirtureMenu();
            }
        }).createSingleDialog();
        if (!dialogUtils.isShowing()) {
            dialogUtils.show();
            hideVirtureMenu();
        }
    }

    /**
     * Triggers the time sync, which the handler sends to the device from a background thread.
     */
    @Override
    public void syncDevices() {
        c06Handler.sendEmptyMessage(C06_MSG_SYNC_DEVICE_TIME);
    }

    /**
     * Posts the new fly mode; the handler updates flyMode, the lock and take-off state and their
     * icons.
     */
    @Override
    public void updateFlyMode(int flyMode) {
        Message msg = new Message();
        msg.what = C06_MSG_UPDATE_FLYMODE;
        msg.arg1 = flyMode;
        c06Handler.sendMessage(msg);
    }

    /**
     * Shows the already-recording toast through the handler.
     */
    @Override
    public void showRecording() {
        c06Handler.sendEmptyMessage(C06_MSG_IS_RECORDING);
    }

    /**
     * Shows the calibration-in-progress toast through the handler.
     */
    @Override
    public void showAccing() {
        c06Handler.sendEmptyMessage(C06_MSG_IS_ACCING);
    }

    /**
     * Posts the battery percentage; the handler picks the white, yellow or red band and may show
     * the low-power warning.
     */
    @Override
    public void updatePower(int power) {
        Message msg = new Message();
        msg.what = C06_MSG_UPDATE_POWER;
        msg.arg1 = power;
        c06Handler.sendMessage(msg);
    }

    /**
     * Posts the stick mode that decides which stick the voice commands move.
     */
    @Override
    public void updateStickMode(int mode) {
        Message msg = new Message();
        msg.what = C06_MSG_UPDATE_STICKMODE;
        msg.arg1 = mode;
        c06Handler.sendMessage(msg);
    }

    /**
     * Posts the axes count; the handler selects the matching radio button for 4, 6 or 8.
     */
    @Override
    public void updateAexs(int axes) {
        Message msg = new Message();
        msg.what = C06_MSG_UPDATE_AEXS;
        msg.arg1 = axes;
        c06Handler.sendMessage(msg);
    }
}
