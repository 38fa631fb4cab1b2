/*
 * An Android screen that drives a remote-controlled flying device. It binds views with
 * ButterKnife, passes joystick, button and radio-group input to an MR100Presenter, and gets device
 * state back through the MR100View callbacks. Those callbacks only post Messages to mrHandler,
 * whose handleMessage updates battery, Wi-Fi, flight-mode, recording, SD card, calibration and
 * firmware-update views. onCreate sets up the presenter, joysticks and a one-second heartbeat
 * timer. onResume attaches the preview surface and starts the presenter's networking, onStop stops
 * it, and onDestroy cancels the timer and unbinds. EventBus delivers raw device bytes to the
 * presenter on the main thread.
 */
package com.lanrinor.mkf.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanrinor.mkf.R;
import com.lanrinor.mkf.base.BaseActivity;
import com.lanrinor.mkf.common.BatteryView;
import com.lanrinor.mkf.common.LogUtil;
import com.lanrinor.mkf.interfaces.MR100.MR100Presenter;
import com.lanrinor.mkf.interfaces.MR100.MR100View;
import com.lanrinor.mkf.opengls.MRGLFrameSurface;
import com.lanrinor.mkf.presenter.MR100PresenterImpl;
import com.lanrinor.mkf.presenter.TcpController;
import com.lanrinor.mkf.protocol.FTP;
import com.lanrinor.mkf.utils.DialogUtils;
import com.lanrinor.mkf.utils.EventMessage;
import com.lanrinor.mkf.utils.ToastUtils;
import com.lanrinor.mkf.video.Gesture;
import com.lanrinor.mkf.video.MR100.PreviewController;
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

public class MR100Activity extends BaseActivity implements MR100View, OnClickListener {

	private boolean isFull = false;

	@BindView(R.id.bottom_menu)
	RelativeLayout mr100_bottom_menu;

	@BindView(R.id.mr100_version_tv)
	TextView mr100_version_tv;

	@BindView(R.id.mr100_take_photo)
	ImageView mr100_take_photo;

	/**
	 * Runs PlaneHeartTask once a second from onCreate; onDestroy cancels it and sets it to null.
	 */
	private Timer planHeartCountTimer;

	@BindView(R.id.mr100_take_off)
	ImageView mr100_take_off;

	@BindView(R.id.mr100_sild_menu)
	RelativeLayout mr100_sild_menu;

	@BindView(R.id.mr100_right_control)
	JoystickControlViewRight mr100_right_control;

	@BindView(R.id.mr100_take_vedio)
	ImageView mr100_take_vedio;

	Unbinder unbinder;

	@BindView(R.id.rg_axes)
	RadioGroup rg_axes;

	@BindView(R.id.rg_handle_mode)
	RadioGroup rg_handle_mode;

	@BindView(R.id.progress)
	ProgressBar mR100progress;

	@BindView(R.id.mr100_layout)
	RelativeLayout mr100_layout;

	@BindView(R.id.mr100_conenct_device)
	Button mr100_conenct_device;

	@BindView(R.id.mr100_calibration_layout)
	LinearLayout mr100_calibration;

	@BindView(R.id.mr100_sild_back)
	ImageView mr100_sild_back;

	@BindView(R.id.mr100_full)
	ImageView mr100_full;

	@BindView(R.id.mr100_left_control)
	JoystickControlViewRight mr100_left_control;

	@BindView(R.id.mr100_about)
	Button mr100_about;

	@BindView(R.id.wifi_icon_iv)
	ImageView wifi_icon_iv;

	@BindView(R.id.mr100_recordtime)
	TextView mr100_recordtime;

	@BindView(R.id.mr100_sdcard)
	ImageView mr100_sdcard;

	@BindView(R.id.mr100_surfaceView)
	MRGLFrameSurface msurfaceView;

	@BindView(R.id.circle_progress)
	ProgressBar circle_progress;

	@BindView(R.id.mr100_gallery)
	ImageView mr100_gallery;

	@BindView(R.id.battery_captity)
	BatteryView battery_captity;

	@BindView(R.id.mr100_contronl_layout)
	LinearLayout mr100_contronl_layout;

	@BindView(R.id.battery_text)
	TextView battery_text;

	@BindView(R.id.mr100_unlock)
	ImageView mr100_unlock;

	@BindView(R.id.mr100_lock_layout)
	RelativeLayout mr100_lock_layout;

	private Gesture gesture;

	/**
	 * The what codes for mrHandler. Each update method posts one of them, and handleMessage
	 * switches on the value; 0xFF00 is also handled there, without a named constant.
	 */
	private final int MSG_UPDATE_POWER = 1;
	private final int MSG_UPDATE_FLYMODE = 2;
	private final int MSG_UPDATE_DISCONNECT = 3;
	private final int MSG_TCP_CONNECTED = 4;
	private final int MSG_TCP_DISCONNECTED = 5;
	private final int MSG_HANDLE_SUCCESS = 6;
	private final int MSG_HANDLE_FAIL = 7;
	private final int MSG_UPDATE_RECORD_TIME = 8;
	private final int MSG_UPDATE_RECORD_TV = 9;
	private final int MSG_UPDATE_SD_UNMOUNT = 16;
	private final int MSG_UPDATE_SD_MOUNT = 17;
	private final int MSG_UPDATE_PROGRESS = 18;
	private final int MSG_UPDATE_DEVICE_VERSION = 19;
	private final int MSG_UPDATE_DEVICE_VERSION_PROGRESS = 20;
	private final int MSG_UPDATE_DEVICE_VERSION_RESULT = 21;
	private final int MSG_UPDATE_DEVICE_SEND_MESSAGE_SUCCESS = 22;
	private final int MSG_UPDATE_DEVICE_SEND_MESSAGE_FAIL = 23;
	private final int MSG_UPDATE_DEVICE_VERSION_TV = 24;
	private final int MSG_SYNC_DEVICE_TIME = 25;
	private final int MSG_IS_RECORDING = 32;
	private final int MSG_IS_ACCING = 33;
	private final int MSG_UPDATE_AEXS = 34;

	private DialogUtils dialogUtils;

	private DialogUtils.Builder builder;

	private AlertDialog dialogUpdate;

	/**
	 * unLock is the local arm flag that take-off requires. The unlock button toggles it only while
	 * flyMode is 10, any flight mode other than 10 forces it true, and a change from mode 4 to
	 * mode 10 clears it.
	 */
	private boolean unLock = false;
	private boolean low_power = false;
	private boolean isTakeOff = false;

	/**
	 * The last flight mode the device reported and the one before it. The code treats 10 as the
	 * idle mode (calibration enabled, take-off icon gray or green) and shows a landing icon for 4.
	 */
	private int flyMode = 10;
	private int preFlyMode = 10;

	/**
	 * Set to ACTIVITY_ONRESUME in onResume and to ACTIVITY_PAUSE in onStop.
	 */
	private final int ACTIVITY_ONRESUME = 0;
	private final int ACTIVITY_PAUSE = 1;
	private int activityState = 0;

	/**
	 * Byte length of the firmware file being uploaded. It is the denominator of the upload
	 * percentage in uploadProgressListener.
	 */
	private long updateTotalSize = 0;

	IntentFilter rssiIntentFilter;

	/**
	 * Limits the low-power warning to one showing while flying; onStop resets it so the warning
	 * can appear again after the next start.
	 */
	private boolean isShowLowPower = false;

	private File file_ini;
	private File file_dat;

	private FTP.UploadProgressListener uploadProgressListener;

	private DialogUtils updateingDialog;

	/**
	 * Set true in onResume and false in onStop.
	 */
	private boolean isSyncDeivce = true;

	/**
	 * Both radio groups send their checked id to the same presenter method, so the presenter tells
	 * the groups apart by the id alone. rg_axes.check in the MSG_UPDATE_AEXS case also fires this
	 * listener.
	 */
	private void handleSild() {
		rg_axes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				mr100Presenter.sildMenuHandle(checkedId);
			}
		});
		rg_handle_mode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				mr100Presenter.sildMenuHandle(checkedId);
			}
		});

	}

	private MR100Presenter mr100Presenter;

	/**
	 * Registered in onResume for RSSI_CHANGED_ACTION and unregistered in onPause. It maps the
	 * current signal strength to one of four Wi-Fi icons. If the intent has no wifi_state extra,
	 * the state falls back to WIFI_STATE_DISABLING, and the state switch only logs.
	 */
	private BroadcastReceiver wifiIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int wifiState = intent.getIntExtra("wifi_state", WifiManager.WIFI_STATE_DISABLING);
			WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			int level = wifiManager.getConnectionInfo().getRssi();
			// RSSI is negative dBm, so its magnitude grows as the signal weakens. For example, -62
			// becomes 62, which is above 50 and below 70, giving wifi_1; 90 or more gives wifi_3.
			int my_level = Math.abs(level);
			Log.w("onReceive: level", my_level + "");
			if (my_level <= 50) {
				wifi_icon_iv.setImageResource(R.mipmap.wifi);
			} else if (my_level < 70) {
				wifi_icon_iv.setImageResource(R.mipmap.wifi_1);
			} else if (my_level < 90) {
				wifi_icon_iv.setImageResource(R.mipmap.wifi_2);
			} else {
				wifi_icon_iv.setImageResource(R.mipmap.wifi_3);
			}
			switch (wifiState) {
				case WifiManager.WIFI_STATE_DISABLING:
					Log.w("onReceive: 1111", "0");
					break;
				case WifiManager.WIFI_STATE_DISABLED:
					Log.w("onReceive: 2222", "1");
					break;
				case WifiManager.WIFI_STATE_ENABLING:
					Log.w("onReceive: 3333", "2");
					break;
				case WifiManager.WIFI_STATE_ENABLED:
					Log.w("onReceive: 4444", "3");
					break;
				case WifiManager.WIFI_STATE_UNKNOWN:
					Log.w("onReceive: 5555", "4");
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Created without a Looper, so it binds to the thread that builds the activity, which is the
	 * main thread. Every view update from the callbacks, the timer thread and the upload thread
	 * goes through it.
	 */
	private Handler mrHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_UPDATE_POWER:
					// Power thresholds: 30 or more is white, 21 to 29 is yellow, and 20 or less is
					// red with low_power set. For example, 25 is yellow. The red-range warning
					// shows only while flying and only once until onStop.
					if (msg.arg1 >= 30) {
						low_power = false;
						battery_captity.setPower(msg.arg1, Color.WHITE);
					} else if (msg.arg1 > 20 && msg.arg1 < 30) {
						low_power = false;
						battery_captity.setPower(msg.arg1, Color.YELLOW);
					} else {
						low_power = true;
						battery_captity.setPower(msg.arg1, Color.RED);
						if (isTakeOff && !isShowLowPower) {
							showWarning(getString(R.string.lowPower));
							isShowLowPower = true;
						}
					}
					battery_text.setText(String.valueOf(msg.arg1) + "%");
					break;
				case MSG_UPDATE_FLYMODE:
					flyMode = msg.arg1;
					// Both operands are booleans, so & gives the same result as &&. A change from
					// mode 4 to mode 10 re-locks, and the mode-10 branch below then shows the gray
					// take-off icon, because unLock is now false.
					boolean isRest = preFlyMode == 4 & flyMode == 10;
					if (isRest) {
						mr100_unlock.setImageResource(R.mipmap.c05_lock);
						unLock = false;
					}
					// Mode 10 reports status 0 and clears isTakeOff. Mode 4 shows the landing icon
					// but leaves isTakeOff and the status alone. Any other mode reports status 1
					// and marks the device as flying. Calibration is disabled and the device shown
					// as unlocked for every mode except 10.
					if (flyMode == 10) {
						mr100Presenter.mr100Status(0);
						isTakeOff = false;
						mr100_calibration.setEnabled(true);
						if (unLock) {
							mr100_take_off.setImageResource(R.mipmap.take_off_green);
						} else {
							mr100_take_off.setImageResource(R.mipmap.take_off_gray);
						}
					} else {
						if (flyMode == 4) {
							mr100_take_off.setImageResource(R.mipmap.mr100_landing);
						} else {
							mr100Presenter.mr100Status(1);
							isTakeOff = true;
							mr100_take_off.setImageResource(R.mipmap.mr100_land);
						}
						mr100_calibration.setEnabled(false);
						mr100_unlock.setImageResource(R.mipmap.c05_unlock);
						unLock = true;
					}
					// Saved last, so that the next message compares against this one.
					preFlyMode = flyMode;
					break;
				case MSG_UPDATE_DISCONNECT:
					// ButterKnife's unbind clears the bound view fields, so a message arriving
					// after onDestroy's unbind finds them null.
					if (wifi_icon_iv != null) {
						wifi_icon_iv.setImageResource(R.mipmap.wifi_ununited);
						battery_text.setText("00%");
						battery_captity.setPower(0, Color.WHITE);
					}
					break;
				case MSG_TCP_CONNECTED:
					// Repeated connect reports do not restart a preview that is already running.
					if (!PreviewController.getInstance().isPreviewing()) {
						PreviewController.getInstance().startPreview();
					}
					break;
				case MSG_TCP_DISCONNECTED:
					// Hidden with alpha 0 as well as INVISIBLE; the 0xFF00 case and the
					// MR100_MSG_UPDATE_VEDIO event restore both.
					if (msurfaceView != null) {
						msurfaceView.setVisibility(View.INVISIBLE);
						msurfaceView.setAlpha(0);
					}
					PreviewController.getInstance().stopPreview();
					break;
				case MSG_HANDLE_SUCCESS:
					ToastUtils toastSuccess = new ToastUtils(MR100Activity.this, R.layout.layout_toast,
							getString(R.string.exeSuccess));
					toastSuccess.show(800);
					break;
				case MSG_HANDLE_FAIL:
					ToastUtils toastFail = new ToastUtils(MR100Activity.this, R.layout.layout_fail_toast,
							getString(R.string.exeFailed));
					toastFail.show(800);
					break;
				case MSG_UPDATE_RECORD_TIME:
					if (mr100_recordtime != null) {
						mr100_recordtime.setText((String) msg.obj);
					}
					break;
				case MSG_UPDATE_RECORD_TV:
					if (mr100_recordtime != null) {
						// arg1 0 means recording started: the timer is reset and shown and the
						// stop icon is set. arg1 1 means it stopped: the timer is hidden and a
						// success toast appears. Other values change nothing.
						if (msg.arg1 == 0) {
							mr100_recordtime.setVisibility(View.VISIBLE);
							mr100_recordtime.setText("00 : 00");
							mr100_take_vedio.setImageResource(R.mipmap.mr100_stop_record);
						} else if (msg.arg1 == 1) {
							mr100_take_vedio.setImageResource(R.mipmap.record_white);
							mr100_recordtime.setVisibility(View.GONE);
							ToastUtils toastUtils = new ToastUtils(MR100Activity.this, R.layout.layout_toast,
									getString(R.string.videoSuccess));
							toastUtils.show(800);
						}
					}
					break;
				case MSG_UPDATE_SD_UNMOUNT:
					// Cancels any animation running on the SD icon along with setting the
					// unmounted image.
					if (mr100_sdcard != null) {
						mr100_sdcard.setImageResource(R.mipmap.sdcard_shut);
						mr100_sdcard.animate().cancel();
					}
					break;
				case MSG_UPDATE_SD_MOUNT:
					if (mr100_sdcard != null) {
						int sdcard_status = msg.arg1;
						mr100_sdcard.setImageResource(R.mipmap.sdcard);
					}
					break;
				case MSG_UPDATE_PROGRESS:
					// Posted by updateCorrect during calibration. arg1 0 shows the bar at arg2
					// percent and disables photo, video and full-screen. Any other arg1 hides and
					// resets the bar and enables them again.
					if (msg.arg1 == 0) {
						mR100progress.setVisibility(View.VISIBLE);
						mR100progress.setProgress(msg.arg2);
						mr100_take_photo.setEnabled(false);
						mr100_take_vedio.setEnabled(false);
						mr100_full.setEnabled(false);
					} else {
						mR100progress.setVisibility(View.GONE);
						mR100progress.setProgress(0);
						mr100_take_photo.setEnabled(true);
						mr100_take_vedio.setEnabled(true);
						mr100_full.setEnabled(true);
					}
					break;
				case MSG_UPDATE_DEVICE_VERSION:
					// Confirming requires an SD card on the device. It takes the firmware file
					// from the presenter's asset path and uploads it by FTP. Progress comes back
					// as MSG_UPDATE_DEVICE_VERSION_PROGRESS, and a failure comes back as
					// updateResult(1).
					dialogUtils = builder.setMessage(getString(R.string.firmwareUpdate))
							.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
								@Override
								public void onClick(View v) {
									if (mr100Presenter.getSdStatus()) {
										dialogUtils.dismiss();
										hideVirtureMenu();
										mR100progress.setVisibility(View.VISIBLE);
										String filePath = mr100Presenter.getAssetsPath(getApplicationContext());
										File file = new File(filePath);
										// Stored before the upload starts, because
										// onUploadProgress divides by it.
										updateTotalSize = file.length();
										if (file.exists()) {
											// FTP network I/O has to stay off the main thread.
											// updateResult only posts a Message, so the worker can
											// call it directly.
											new Thread(new Runnable() {
												@Override
												public void run() {
													FTP ftp = null;
													try {
														ftp = new FTP();
														// A failed upload is reported as a failed update.
														if (!ftp.uploadFile(filePath, "/", uploadProgressListener)) {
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
							}).setNegativeButton(getString(R.string.cancel), new OnClickListener() {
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
				case MSG_UPDATE_DEVICE_VERSION_PROGRESS:
					int progress = msg.arg1;
					// Reaching 100 ends the upload phase: the bar is hidden and the presenter is
					// asked to send the update command. The outcome of that command returns
					// through updateSenCmdResult.
					if (progress == 100) {
						mR100progress.setVisibility(View.GONE);
						mR100progress.setProgress(0);
						mr100Presenter.sendUpdateCmd();
					} else {
						mR100progress.setProgress(progress);
					}
					break;
				case MSG_UPDATE_DEVICE_VERSION_RESULT:
					// dialogUpdate exists once the update command is reported as sent; a failed
					// upload ends here before that, with the progress bar still showing.
					if (dialogUpdate != null) {
						dialogUpdate.dismiss();
					}
					mR100progress.setVisibility(View.GONE);
					ToastUtils toast = null;
					if (msg.arg1 == 0) {
						toast = new ToastUtils(MR100Activity.this, R.layout.layout_toast,
								getString(R.string.firmwareUpdate_success));
					} else {
						toast = new ToastUtils(MR100Activity.this, R.layout.layout_fail_toast,
								getString(R.string.firmwareUpdate_fail));
					}
					toast.show(800);
					break;
				case MSG_UPDATE_DEVICE_SEND_MESSAGE_SUCCESS:
					// One AlertDialog is created lazily and reused; it stays up titled as updating
					// until MSG_UPDATE_DEVICE_VERSION_RESULT dismisses it.
					if (dialogUpdate == null) {
						dialogUpdate = new AlertDialog.Builder(MR100Activity.this).create();
					}
					dialogUpdate.setTitle(getString(R.string.firmwareUpdating));
					dialogUpdate.show();
					break;
				case MSG_UPDATE_DEVICE_SEND_MESSAGE_FAIL:
					ToastUtils toastUtils = new ToastUtils(MR100Activity.this, R.layout.layout_fail_toast,
							getString(R.string.sendFailed));
					toastUtils.show(800);
					break;
				case MSG_UPDATE_DEVICE_VERSION_TV:
					if (mr100_version_tv != null) {
						mr100_version_tv.setText((String) msg.obj);
					}
					break;
				case MSG_SYNC_DEVICE_TIME:
					// Sends the phone's local time as command 29 over TCP from a worker thread.
					// Calendar.MONTH is zero-based, so March (2) is sent as 3. A failed send is
					// only logged.
					new Thread(new Runnable() {
						@Override
						public void run() {
							JSONObject json_all = new JSONObject();
							JSONObject json = new JSONObject();
							Calendar cal = Calendar.getInstance();
							try {
								json_all.put("CMD", 29);
								json.put("YEAR", cal.get(Calendar.YEAR));
								json.put("MONTH", cal.get(Calendar.MONTH) + 1);
								json.put("DAY", cal.get(Calendar.DAY_OF_MONTH));
								json.put("HOUR", cal.get(Calendar.HOUR_OF_DAY));
								json.put("MINUTE", cal.get(Calendar.MINUTE));
								json.put("SECOND", cal.get(Calendar.SECOND));
								json_all.put("PARAM", json);
							} catch (Exception e) {
								e.printStackTrace();
							}
							boolean isSucc = TcpController.getInstance().sendCmd(json_all.toString());
							if (!isSucc) {
								LogUtil.LOGE("tcp send fail");
							}
						}
					}).start();
					break;
				case MSG_IS_RECORDING:
					ToastUtils toastUtils0 = new ToastUtils(MR100Activity.this, R.layout.layout_fail_toast,
							getString(R.string.recording));
					toastUtils0.show(800);
					break;
				case MSG_IS_ACCING:
					ToastUtils toastUtils1 = new ToastUtils(MR100Activity.this, R.layout.layout_fail_toast,
							getString(R.string.calibrating));
					toastUtils1.show(800);
					break;
				case MSG_UPDATE_AEXS:
					int axis = msg.arg1;
					// Only 4, 6 and 8 select a radio button; any other value leaves the current
					// selection.
					switch (axis) {
						case 4:
							rg_axes.check(R.id.mr100_axes4);
							break;
						case 6:
							rg_axes.check(R.id.mr100_axes6);
							break;
						case 8:
							rg_axes.check(R.id.mr100_axes8);
							break;
						default:
							break;
					}
					break;
				case 0xFF00:
					// The reverse of MSG_TCP_DISCONNECTED: the surface is made visible and opaque.
					if (msurfaceView != null) {
						msurfaceView.setVisibility(View.VISIBLE);
						msurfaceView.setAlpha(1);
					}
					break;
			}

		}
	};

	@Override
	public void updateAexs(int aexs) {
		Message msg = new Message();
		msg.what = MSG_UPDATE_AEXS;
		msg.arg1 = aexs;
		mrHandler.sendMessage(msg);
	}

	/**
	 * The immersive flags (non-sticky) are cleared once the system bars are revealed, so each
	 * dialog handler calls this again after showing or dismissing. API 12 to 18 gets View.GONE as
	 * its flag value; 19 and later get the full immersive set plus translucent navigation.
	 */
	private void hideVirtureMenu() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			View v = this.getWindow().getDecorView();
			v.setSystemUiVisibility(View.GONE);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().getDecorView()
					.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_IMMERSIVE);

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
	}

	/**
	 * Both joysticks report both axes in the range -1000 to 1000 and use movement listeners
	 * supplied by the presenter, so this must run after mr100Presenter exists.
	 */
	private void initData() {
		mr100_left_control.setXData(-1000, 1000);
		mr100_left_control.setYData(-1000, 1000);
		mr100_left_control.setOnMoveChangeListener(mr100Presenter.getOnMoveChangeListenerLeft());
		mr100_left_control.setDefaultPosition(1);
		mr100_right_control.setXData(-1000, 1000);
		mr100_right_control.setYData(-1000, 1000);
		mr100_right_control.setOnMoveChangeListener(mr100Presenter.getOnMoveChangeListenerRight());
		mr100_right_control.setDefaultPosition(1);
	}

	/**
	 * Runs on the Timer's own thread, not the main thread.
	 */
	private class PlaneHeartTask extends TimerTask {
		@Override
		public void run() {
			mr100Presenter.processHeartInfo();
		}
	}

	/**
	 * Built once. It runs on the FTP worker thread, so it only posts the percentage. Float
	 * division avoids integer truncation to 0: 512000 of 2048000 bytes gives 0.25 * 100, which is
	 * 25.
	 */
	private void initUpLoadListener() {
		if (uploadProgressListener == null) {
			uploadProgressListener = new FTP.UploadProgressListener() {
				@Override
				public void onUploadProgress(long currentSize) {
					int percent = (int) (currentSize / (float) updateTotalSize * 100);
					Message msg = new Message();
					msg.what = MSG_UPDATE_DEVICE_VERSION_PROGRESS;
					msg.arg1 = percent;
					mrHandler.sendMessage(msg);
				}
			};
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_mr100_activity;
	}

	@Override
	public void showWarning(String warning) {
		// Reuses the shared builder but keeps its dialog to itself, so the button dismisses this
		// warning and no other dialog that dialogUtils holds.
		final DialogUtils[] warningDialog = new DialogUtils[1];
		warningDialog[0] = builder.setMessage(warning).setSingleButton(getString(R.string.know), new OnClickListener() {
			@Override
			public void onClick(View v) {
				warningDialog[0].dismiss();
				hideVirtureMenu();
			}
		}).createSingleDialog();
		// A freshly created dialog is not yet showing, so this shows it and then re-hides the
		// system bars.
		if (!warningDialog[0].isShowing()) {
			warningDialog[0].show();
			hideVirtureMenu();
		}
	}

	@Override
	@OnClick({ R.id.mr100_full, R.id.mr100_conenct_device, R.id.mr100_unlock, R.id.mr100_calibration_layout,
			R.id.mr100_take_off, R.id.mr100_screen_full, R.id.mr100_layout, R.id.mr100_program_img,
			R.id.mr100_sild_back, R.id.mr100_about, R.id.mr100_take_photo, R.id.mr100_take_vedio, R.id.mr100_back_layout,
			R.id.mr100_gallery })
	public void onClick(View v) {
		String tip = "";
		TranslateAnimation animation;
		// While the sliding menu is open, the full, calibration and program buttons return without
		// acting. Most device actions show a warning instead when the presenter reports no
		// connection.
		switch (v.getId()) {
			case R.id.mr100_full:
				if (mr100_sild_menu.getVisibility() != View.GONE) {
					return;
				}
				if (!mr100Presenter.getIsConnect()) {
					tip = getString(R.string.DisconnectToast);
					showWarning(tip);
					return;
				}
				// Rotation is sent only while isTakeOff is true; on the ground the user gets a
				// take-off warning instead.
				if (isTakeOff) {
					mr100Presenter.rotate();
				} else {
					tip = getString(R.string.take_off_device);
					showWarning(tip);
					return;
				}
				break;
			case R.id.mr100_conenct_device:
				// Reassigns the shared dialogUtils, so the button handlers dismiss this
				// confirmation. Confirming hands off to the presenter's mr100ToSet.
				dialogUtils = builder.setMessage(getString(R.string.whetherConnect_GhostII))
						.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogUtils.dismiss();
								hideVirtureMenu();
								mr100Presenter.mr100ToSet();
							}
						}).setNegativeButton(getString(R.string.cancel), new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogUtils.dismiss();
								hideVirtureMenu();
							}
						}).createTwoButtonDialog();
				dialogUtils.show();
				break;
			case R.id.mr100_unlock:
				if (!mr100Presenter.getIsConnect()) {
					tip = getString(R.string.DisconnectToast);
					showWarning(tip);
					return;
				}
				if (flyMode != 10) {
					return;
				}
				// Only the local unLock flag and icon change here; take-off checks that flag
				// before offering the slide dialog.
				if (!unLock) {
					mr100_unlock.setImageResource(R.mipmap.c05_unlock);
					unLock = true;
				} else {
					mr100_unlock.setImageResource(R.mipmap.c05_lock);
					unLock = false;
				}
				break;
			case R.id.mr100_calibration_layout:
				if (mr100_sild_menu.getVisibility() != View.GONE) {
					return;
				}
				if (mr100Presenter.getIsConnect()) {
					mr100Presenter.sendCabration();
				} else {
					tip = getString(R.string.DisconnectToast);
					showWarning(tip);
				}
				break;
			case R.id.mr100_take_off:
				if (!mr100Presenter.getIsConnect()) {
					tip = getString(R.string.DisconnectToast);
					showWarning(tip);
					return;
				}
				if (!unLock) {
					tip = getString(R.string.unlock_device);
					showWarning(tip);
					return;
				}
				// When not flying, take-off goes through a slide-to-confirm dialog. When flying,
				// the presenter's takeOn is called, the icon turns gray and isTakeOff is cleared.
				if (!isTakeOff) {
					final Dialog dialog = new Dialog(MR100Activity.this, R.style.dialog);
					View view = getLayoutInflater().inflate(R.layout.fly_configure_layout, null);
					SeekBar seekTrue = (SeekBar) view.findViewById(R.id.fly_sild_ture);
					Button btnFlyCancel = (Button) view.findViewById(R.id.mr100_sild_fly_cancel);
					dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					dialog.show();
					seekTrue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
							LogUtil.LOGE("progress =" + progress);
							// Slide to confirm: 80 or more snaps to 100 and takes off once. The
							// listener is dropped first, so the snap does not call it again.
							if (progress >= 80) {
								seekBar.setOnSeekBarChangeListener(null);
								seekBar.setProgress(100);
								dialog.dismiss();
								hideVirtureMenu();
								mr100Presenter.takeOff();
								mr100_take_off.setImageResource(R.mipmap.mr100_landing);
								isTakeOff = true;
							}
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {

						}

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							// Releasing below the 80 threshold springs the slider back to 5, so a
							// partial slide never triggers take-off.
							if (seekBar.getProgress() < 80) {
								seekBar.setProgress(5);
								hideVirtureMenu();
							}

						}
					});
					btnFlyCancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							hideVirtureMenu();
						}
					});
				} else {
					mr100Presenter.takeOn();
					mr100_take_off.setImageResource(R.mipmap.take_off_gray);
					isTakeOff = false;
				}
				break;
			case R.id.mr100_screen_full:
				isFull = !isFull;
				if (mr100_sild_menu.getVisibility() == View.GONE) {
					// Slides the menu in from 1000 px to the right over 500 ms. The mr100_layout
					// and mr100_sild_back cases run the reverse animation to hide it.
					animation = new TranslateAnimation(1000, 0, 0, 0);
					animation.setDuration(500);
					mr100_sild_menu.setAnimation(animation);
					mr100_sild_menu.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.mr100_layout:
				if (mr100_sild_menu.getVisibility() == View.VISIBLE) {
					animation = new TranslateAnimation(0, 1000, 0, 0);
					animation.setDuration(500);
					mr100_sild_menu.setAnimation(animation);
					mr100_sild_menu.setVisibility(View.GONE);
				}
				break;
			case R.id.mr100_program_img:
				if (mr100_sild_menu.getVisibility() != View.GONE) {
					return;
				}
				mr100Presenter.mr100ToProgram();
				break;
			case R.id.mr100_gallery:
				mr100Presenter.mr100ToPreview();
				break;
			case R.id.mr100_sild_back:
				animation = new TranslateAnimation(0, 1000, 0, 0);
				animation.setDuration(500);
				mr100_sild_menu.setAnimation(animation);
				mr100_sild_menu.setVisibility(View.GONE);
				break;
			case R.id.mr100_about:
				mr100Presenter.mr100About();
				break;
			case R.id.mr100_take_photo:
				mr100Presenter.takePicture();
				break;
			case R.id.mr100_take_vedio:
				mr100Presenter.takeVedio();
				break;
			case R.id.mr100_back_layout:
				mr100Presenter.mr100Finish();
				break;
		}
	}

	@Override
	public void handleResult(boolean isSuccess) {
		// Posted so that the toast is created on the handler's thread, whatever thread reports the
		// result.
		if (isSuccess) {
			mrHandler.sendEmptyMessage(MSG_HANDLE_SUCCESS);
		} else {
			mrHandler.sendEmptyMessage(MSG_HANDLE_FAIL);
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (unbinder == null) {
			unbinder = ButterKnife.bind(this);
		}

		if (builder == null) {
			builder = new DialogUtils.Builder(this);
		}

		rssiIntentFilter = new IntentFilter();
		rssiIntentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		if (mr100Presenter == null) {
			mr100Presenter = new MR100PresenterImpl(this, this);
		}
		initData();
		EventBus.getDefault().register(this);
		initUpLoadListener();
		if (planHeartCountTimer == null) {
			planHeartCountTimer = new Timer();
		}
		planHeartCountTimer.schedule(new PlaneHeartTask(), 1000, 1000);
		handleSild();
	}

	@Override
	protected void onDestroy() {
		// Cancels the heartbeat and unbinds the views. It then drops queued handler messages so
		// that none run against cleared fields, unregisters from EventBus and stops the preview.
		super.onDestroy();
		if (planHeartCountTimer != null) {
			planHeartCountTimer.cancel();
			planHeartCountTimer = null;
		}
		unbinder.unbind();
		mrHandler.removeCallbacksAndMessages(null);
		EventBus.getDefault().unregister(this);
		PreviewController.getInstance().stopPreview();

	}

	/**
	 * ThreadMode.MAIN delivers on the main thread, so views are changed here directly rather than
	 * through mrHandler. Device bytes go to processBaseInfo only when present. MR100_GESTURE is
	 * received and ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(EventMessage msg) {
		String action = msg.getAction();
		if (action.equals("MR100_RECEIVE_DATA")) {
			byte[] buf = (byte[]) msg.get("mr100_receive_data", 0);
			if (buf != null) {
				mr100Presenter.processBaseInfo(buf);
			}
		} else if (action.equals("MR100_MSG_UPDATE_VEDIO")) {
			boolean isConnect = (boolean) msg.get("connect_status", false);
			if (isConnect) {
				msurfaceView.setAlpha(1);
				msurfaceView.setVisibility(View.VISIBLE);
			} else {
				msurfaceView.setAlpha(0);
				msurfaceView.setVisibility(View.INVISIBLE);
			}
		} else if (action.equals("MR100_GESTURE")) {

		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registerReceiver in onResume, so each resume and pause registers and
		// unregisters exactly once.
		unregisterReceiver(wifiIntentReceiver);
	}

	@Override
	protected void onResume() {
		// Attaches the GL surface to the preview controller and registers the RSSI receiver. It
		// then restarts, in this order, the UDP link, the send thread, the heartbeat-loss count,
		// UDP and video setup, remote control, heartbeat and basic info.
		super.onResume();
		activityState = ACTIVITY_ONRESUME;
		PreviewController.getInstance().setSurface(msurfaceView);
		registerReceiver(wifiIntentReceiver, rssiIntentFilter);
		isSyncDeivce = true;
		mr100Presenter.mr100udpstart();
		mr100Presenter.sendThreadStart();
		mr100Presenter.clearHeartLost();
		mr100Presenter.initUdp();
		mr100Presenter.initVedio();
		mr100Presenter.sendRmoteContronl();
		mr100Presenter.sendHeart();
		mr100Presenter.sendBasicInfo();
	}

	@Override
	protected void onStop() {
		// Resets the one-shot low-power warning. It then stops the send thread, TCP, UDP and the
		// preview, which onResume starts again.
		super.onStop();
		isShowLowPower = false;
		isSyncDeivce = false;
		mr100Presenter.sendThreadStop();
		activityState = ACTIVITY_PAUSE;
		TcpController.getInstance().stop(this);
		mr100Presenter.mr100udpstop();
		PreviewController.getInstance().stopPreview();
	}

	@Override
	public void updateCorrect(int process, boolean isStart) {
		// true reports calibration progress. false hides the bar and queues a completion toast as
		// a Runnable; the queue keeps that after the hide message.
		if (isStart) {
			Message msg = new Message();
			msg.what = MSG_UPDATE_PROGRESS;
			msg.arg1 = 0;
			msg.arg2 = process;
			mrHandler.sendMessage(msg);
		} else {
			Message msg = new Message();
			msg.what = MSG_UPDATE_PROGRESS;
			msg.arg1 = 1;
			mrHandler.sendMessage(msg);
			mrHandler.post(new Runnable() {
				@Override
				public void run() {
					ToastUtils toastUtils = new ToastUtils(MR100Activity.this, R.layout.layout_toast,
							getString(R.string.calibrate_ok));
					toastUtils.show(600);
				}
			});
		}
	}

	@Override
	public void updateDeviceVersion() {
		mrHandler.sendEmptyMessage(MSG_UPDATE_DEVICE_VERSION);
	}

	@Override
	public void updateResult(int result) {
		Message msg = new Message();
		msg.what = MSG_UPDATE_DEVICE_VERSION_RESULT;
		msg.arg1 = result;
		mrHandler.sendMessage(msg);
	}

	@Override
	public void updateSenCmdResult(int result) {
		// 0 means the update command was sent; any other value shows a send-failure toast.
		if (result == 0) {
			mrHandler.sendEmptyMessage(MSG_UPDATE_DEVICE_SEND_MESSAGE_SUCCESS);
		} else {
			mrHandler.sendEmptyMessage(MSG_UPDATE_DEVICE_SEND_MESSAGE_FAIL);
		}
	}

	@Override
	public void updateVersionTV(String version) {
		Message msg = new Message();
		msg.obj = version;
		msg.what = MSG_UPDATE_DEVICE_VERSION_TV;
		mrHandler.sendMessage(msg);
	}

	@Override
	public void updateVedio(int status) {
		// 0 starts the preview and 1 stops it; other statuses are ignored.
		if (status == 0) {
			mrHandler.sendEmptyMessage(MSG_TCP_CONNECTED);
		} else if (status == 1) {
			mrHandler.sendEmptyMessage(MSG_TCP_DISCONNECTED);
		}
	}

	@Override
	public void updateFlyMode(int flyMode) {
		// This and the update methods below only wrap their argument in a Message for mrHandler,
		// so they can be called from any thread without touching views.
		Message msg = new Message();
		msg.what = MSG_UPDATE_FLYMODE;
		msg.arg1 = flyMode;
		mrHandler.sendMessage(msg);
	}

	@Override
	public void updateMountSDCard(int SDcardStatus) {
		Message msg = new Message();
		msg.what = MSG_UPDATE_SD_MOUNT;
		msg.arg1 = SDcardStatus;
		mrHandler.sendMessage(msg);
	}

	@Override
	public void updateUnMountSDCard() {
		Message msg = new Message();
		msg.what = MSG_UPDATE_SD_UNMOUNT;
		mrHandler.sendMessage(msg);
	}

	@Override
	public void updatePower(int power) {
		Message msg = new Message();
		msg.what = MSG_UPDATE_POWER;
		msg.arg1 = power;
		mrHandler.sendMessage(msg);
	}

	@Override
	public void updateRecordTime(String time) {
		Message msg = new Message();
		msg.what = MSG_UPDATE_RECORD_TIME;
		msg.obj = time;
		mrHandler.sendMessage(msg);
	}

	@Override
	public void updateTimeTV(int status) {
		Message msg = new Message();
		msg.what = MSG_UPDATE_RECORD_TV;
		msg.arg1 = status;
		mrHandler.sendMessage(msg);
	}

	@Override
	public void updateDisConnect() {
		Message msg = new Message();
		msg.what = MSG_UPDATE_DISCONNECT;
		mrHandler.sendMessage(msg);
	}

	@Override
	public void syncDevices() {
		mrHandler.sendEmptyMessage(MSG_SYNC_DEVICE_TIME);
	}

	@Override
	public void showRecording() {
		mrHandler.sendEmptyMessage(MSG_IS_RECORDING);
	}

	@Override
	public void showAccing() {
		mrHandler.sendEmptyMessage(MSG_IS_ACCING);
	}

}
