/*
 * Runs the flight-control screen: it shows the live video on an OpenGL surface, reads three
 * on-screen joysticks, moves the trim markers and drives a sliding settings menu. Button taps are
 * passed to a C05Presenter, which calls back through the C05View methods. Most of those callbacks
 * only build a Message for the handler at the bottom of the file, so the actual view changes run
 * on the thread that created the activity. State is shared with other classes through the static
 * showGLSurface flag, the static fullScreen and microRoll fields of C05PresenterImpl, and a cache
 * file named updowndata that stores the last throttle-stick position between launches. onCreate
 * must bind the views before it builds the presenter, and onResume starts the decoder, UDP and
 * worker thread again each time the screen comes back.
 */
package com.lanrinor.mkf.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanrinor.mkf.R;
import com.lanrinor.mkf.base.BaseActivity;
import com.lanrinor.mkf.common.LogUtil;
import com.lanrinor.mkf.common.WifiHandle;
import com.lanrinor.mkf.interfaces.C05.C05Presenter;
import com.lanrinor.mkf.interfaces.C05.C05View;
import com.lanrinor.mkf.opengls.GLFrameRenderer;
import com.lanrinor.mkf.opengls.GLFrameSurface;
import com.lanrinor.mkf.presenter.C05PresenterImpl;
import com.lanrinor.mkf.thread.FlyControlTcpThread;
import com.lanrinor.mkf.utils.DensityUtil;
import com.lanrinor.mkf.utils.DeviceInfo;
import com.lanrinor.mkf.utils.DialogUtils;
import com.lanrinor.mkf.utils.FileUtil;
import com.lanrinor.mkf.utils.ToastUtils;
import com.lanrinor.mkf.video.H264;
import com.lanrinor.mkf.widget.JoystickControlViewLeft;
import com.lanrinor.mkf.widget.JoystickControlViewRight;
import com.lanrinor.mkf.widget.JoystickUpDownView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the C05View that the presenter drives and as the click listener that ButterKnife
 * wires to the buttons listed on onClick.
 */
public class C05Activity extends BaseActivity implements C05View, View.OnClickListener {
    /**
     * Holds the ButterKnife binding made in onCreate; onDestroy releases it as its last step,
     * after every other use of the bound views.
     */
    Unbinder unbinder;

    @BindView(R.id.iv_back)
    ImageView iv_back;
    @BindView(R.id.iv_record)
    ImageView iv_record;
    @BindView(R.id.iv_take_pic)
    ImageView iv_take_pic;
    @BindView(R.id.iv_gallery)
    ImageView iv_gallery;
    @BindView(R.id.iv_next)
    ImageView iv_next;
    @BindView(R.id.rl_take_pic_bg)
    RelativeLayout rl_take_pic_bg;
    @BindView(R.id.rl_menu_open)
    RelativeLayout rl_menu_open;
    @BindView(R.id.iv_menu_open)
    ImageView iv_menu_open;
    @BindView(R.id.iv_bot_rm_trim1)
    ImageView iv_bot_rm_trim1;
    @BindView(R.id.iv_top_rm_trim1)
    ImageView iv_top_rm_trim1;
    @BindView(R.id.iv_trim_left)
    ImageView iv_trim_left;
    @BindView(R.id.iv_trim_right)
    ImageView iv_trim_right;
    @BindView(R.id.iv_signmd_trim1)
    ImageView iv_signmd_trim1;
    @BindView(R.id.iv_sign_trim)
    ImageView iv_sign_trim;
    @BindView(R.id.iv_unlock)
    ImageView iv_unlock;
    @BindView(R.id.rl_unlock)
    RelativeLayout rl_unlock;
    @BindView(R.id.iv_trim_bg)
    ImageView iv_trim_bg;
    @BindView(R.id.iv_trimmd_bg)
    ImageView iv_trimmd_bg;
    @BindView(R.id.ll_top)
    LinearLayout ll_top;
    @BindView(R.id.ll_control_top)
    LinearLayout ll_control_top;
    @BindView(R.id.tv_record_time)
    TextView tv_record_time;
    @BindView(R.id.rl_slide_menu)
    RelativeLayout rl_slide_menu;
    @BindView(R.id.ll_menu)
    LinearLayout ll_menu;
    @BindView(R.id.tv_c05_wifi)
    TextView tv_c05_wifi;
    @BindView(R.id.tv_c05_pro)
    TextView tv_c05_pro;
    @BindView(R.id.tv_c05_four_axes)
    TextView tv_c05_four_axes;
    @BindView(R.id.tv_c05_six_axes)
    TextView tv_c05_six_axes;
    @BindView(R.id.tv_c05_eight_axes)
    TextView tv_c05_eight_axes;
    @BindView(R.id.tv_c05_calibration)
    TextView tv_c05_calibration;
    @BindView(R.id.iv_slide_menu)
    ImageView iv_slide_menu;
    @BindView(R.id.iv_c05_wifi)
    ImageView iv_c05_wifi;
    @BindView(R.id.js_left)
    JoystickControlViewLeft js_left;
    @BindView(R.id.js_up_down)
    JoystickUpDownView js_up_down;
    @BindView(R.id.js_right)
    JoystickControlViewRight js_right;
    @BindView(R.id.sv_showGl)
    GLFrameSurface glFrameSurface;
    /**
     * Created only once, in initData, and reused if initData runs again; it draws decoded frames
     * into glFrameSurface.
     */
    private GLFrameRenderer glFrameRenderer;//openglrender
    @BindView(R.id.ll_status)
    LinearLayout ll_status;
    @BindView(R.id.iv_sps)
    ImageView iv_sps;
    @BindView(R.id.iv_pps)
    ImageView iv_pps;
    @BindView(R.id.rl_full_back)
    RelativeLayout rl_full_back;
    @BindView(R.id.tv_left)
    TextView tv_left;
    @BindView(R.id.tv_right)
    TextView tv_right;
    @BindView(R.id.rl_control)
    RelativeLayout rl_control;
    @BindView(R.id.iv_full_screen)
    ImageView iv_full_screen;
    @BindView(R.id.rl_pro)
    RelativeLayout rl_pro;
    @BindView(R.id.rl_calibration)
    RelativeLayout rl_calibration;
    @BindView(R.id.tv_how_to_use)
    TextView tv_how_to_use;
    @BindView(R.id.rl_help_layout)
    RelativeLayout rl_help_layout;
    @BindView(R.id.iv_calibrator)
    ImageView iv_calibrator;
    @BindView(R.id.iv_fix_height)
    ImageView iv_fix_height;
    @BindView(R.id.tv_japan_mode)
    TextView tv_japan_mode;
    @BindView(R.id.tv_usa_mode)
    TextView tv_usa_mode;

    /**
     * Static, so it outlives a single activity instance: CHANGE_BACKGROUND sets it, onCreate reads
     * it to show the video surface straight away, and onDestroy clears it.
     */
    public static boolean showGLSurface = false;
    private DialogUtils dialogUtils;
    private DialogUtils.Builder builder;
    /**
     * Handler message codes switched on in handleMessage; each must stay distinct from the others
     * or two cases would collide.
     */
    private final int WIFI_CONNECTION_SUCCESSFUL = 1;
    private final int UPDATE_STICK_UP_DOWN = 2;
    private final int CHANGE_BACKGROUND = 3;
    private final int CHANGE_LOCK = 4;
    private final int UPDATE_SLIDMENU = 5;
    private final int UPDATE_BTNMENU = 6;
    private final int UPDATE_WIFI_TV = 7;
    private final int UPDATE_TAKE_PIC = 8;
    private final int UPDATE_RECORD_TV = 9;
    private final int UPDATE_RECORD_TIME = 16;
    private final int UPDATE_FULLSCREEN = 17;
    private final int UPDATE_TOPRM = 18;
    private final int UPDATE_RIGHTRM = 19;
    private final int UPDATE_LEFTRM = 20;
    private final int UPDATE_SHOWAEXS = 21;
    private final int UPDATE_SHOWHANDLE = 22;
    private final int CLOSE_GL = 23;
    private final int UPDATE_HANDLE_MODE = 24;
    /**
     * Set in onCreate and set to null in onDestroy, after pending handler messages have been
     * removed.
     */
    C05Presenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.c05activity;
    }

    /**
     * Only posts a message, so it can be called from a non-UI thread; the handler then swaps the
     * placeholder background for the video surface.
     */
    public void changeBackground() {
        Message message = new Message();
        message.what = CHANGE_BACKGROUND;
        handler.sendMessage(message);
    }

    @Override
    public WifiHandle getWifiHandle() {
        return presenter.getWifiHandle();
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        // GLSurfaceView requires the client version to be set before setRenderer, and setRenderer
        // may be called only once per surface.
        glFrameSurface.setEGLContextClientVersion(2);
        if (glFrameRenderer == null) {
            glFrameRenderer = new GLFrameRenderer(glFrameSurface, DeviceInfo.sWidth, DeviceInfo.sHeight);
        }
        glFrameSurface.setRenderer(glFrameRenderer);
        // In this mode a frame is drawn only when a render is requested, not on a continuous loop.
        glFrameSurface.setRenderMode(GLFrameSurface.RENDERMODE_WHEN_DIRTY);

        // Both axes of both round sticks report values in 0..255, and each stick rests at its
        // centre.
        js_left.setXData(0, 255);
        js_left.setYData(0, 255);
        js_left.setOnMoveChangeListener(presenter.getOnMoveChangeListener());
        js_left.setDefaultPosition(JoystickControlViewLeft.POSITION_CENTER);
        js_right.setXData(0, 255);
        js_right.setYData(0, 255);
        js_right.setOnMoveChangeListener(presenter.getOnMoveChangeListenerRight());
        js_right.setDefaultPosition(JoystickControlViewRight.POSITION_CENTER);
        // The throttle stick does not spring back; it starts at the bottom, and its position is
        // restored from the cache file by readJoystickUpDownValue.
        js_up_down.setCanReset(false);
        js_up_down.setYData(0, 255);
        js_up_down.setDefaultPosition(JoystickUpDownView.POSITION_BOTTOM);
        // Movement events from the throttle stick are ignored; its value is handled by the
        // gesture-up listener below.
        js_up_down.setOnUpDownMoveChangeListener(new JoystickUpDownView.OnUpDownMoveChangeListener() {
            @Override
            public void onUpDownMoveChange(float xtrim, float ytrim) {
            }
        });
        // Saves the knob's pixel position as a JSON string to cacheDir/updowndata, deleting any
        // old file first, so the next launch can restore it. It then passes the stick value, cut
        // down to an int, to the presenter. For example, x=120.5 and y=300.0 are written as
        // {"x":"120.5","y":"300.0"}.
        js_up_down.setGestureUpListener(new JoystickUpDownView.GestureUpListener() {
            @Override
            public void process(float xValue, float yValue, float x, float y) {
                try {
                    String cacheDir = getApplicationContext().getCacheDir().getPath();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("x", String.valueOf(x));
                    jsonObject.put("y", String.valueOf(y));
                    FileUtil.deleteFile(cacheDir + "/updowndata");
                    FileUtil.writeFile(jsonObject.toString(), cacheDir + "/updowndata");
                    presenter.calculateSensitiveness((int) yValue);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        js_left.setMainBackground(R.mipmap.c05_big_circle);
        js_right.setMainBackground(R.mipmap.c05_big_circle);
    }

    /**
     * Request code 1 calls onResume directly, which runs the decoder, UDP and thread setup again,
     * and then starts a new Wi-Fi scan.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            onResume();
            presenter.btnWifiScan();
        }
    }

    @Override
    @OnClick({R.id.iv_next, R.id.iv_sps, R.id.iv_pps, R.id.iv_fix_height, R.id.iv_record, R.id.iv_take_pic,
            R.id.iv_gallery, R.id.iv_full_screen, R.id.iv_back, R.id.iv_bot_rm_trim1, R.id.iv_top_rm_trim1,
            R.id.iv_trim_right, R.id.iv_trim_left, R.id.tv_c05_four_axes, R.id.tv_c05_six_axes, R.id.tv_c05_eight_axes,
            R.id.tv_japan_mode, R.id.tv_c05_calibration, R.id.tv_c05_pro, R.id.tv_how_to_use, R.id.tv_usa_mode,
            R.id.rl_slide_menu, R.id.rl_menu_open, R.id.rl_control, R.id.tv_c05_wifi, R.id.rl_unlock,
            R.id.rl_help_layout, R.id.iv_calibrator})
    public void onClick(View v) {
        // Each case either forwards the tap to one presenter method or changes view visibility
        // locally; the iv_next case does nothing.
        switch (v.getId()) {
            case R.id.iv_back:
                presenter.btnBack();
                break;
            case R.id.iv_record:
                presenter.btnRecord();
                break;
            case R.id.iv_take_pic:
                presenter.btnTakePic();
                break;
            case R.id.iv_gallery:
                presenter.btnGallery();
                break;
            case R.id.iv_next:

                break;
            case R.id.rl_menu_open:
                presenter.openSlidMenu();
                break;
            // A tap on the control area passes to the presenter's menu call only while the menu is
            // on screen, so a tap with the menu hidden has no effect.
            case R.id.rl_control:
                if (ll_menu.getVisibility() == View.VISIBLE) {
                    presenter.openSlidMenu();
                }
                break;
            case R.id.iv_bot_rm_trim1:
                presenter.btnRmTriml();
                break;
            case R.id.iv_top_rm_trim1:
                presenter.btnTopRrim();
                break;
            case R.id.iv_trim_left:
                presenter.btnLeftRm();
                break;
            case R.id.iv_trim_right:
                presenter.btnRightRm();
                break;
            case R.id.rl_slide_menu:
                presenter.btnMenu();
                break;
            case R.id.tv_c05_wifi:
                presenter.btnWifiScan();
                break;
            case R.id.iv_c05_wifi:

                break;
            case R.id.tv_c05_pro:
                presenter.btnPro();
                break;
            case R.id.tv_c05_four_axes:
                presenter.btnFourAxes();
                break;
            case R.id.tv_c05_six_axes:
                presenter.btnSixAxes();
                break;
            case R.id.tv_c05_eight_axes:
                presenter.btnEightAxes();
                break;
            case R.id.rl_unlock:
                presenter.btnlocked();
                break;
            case R.id.iv_full_screen:
                presenter.btnFullScreen();
                break;
            case R.id.tv_c05_calibration:
            case R.id.iv_calibrator:
                presenter.btnCalibration();
                break;
            case R.id.iv_fix_height:
                presenter.btnFixHight();
                break;
            case R.id.tv_japan_mode:
                presenter.btnJapanMode();
                break;
            case R.id.tv_usa_mode:
                presenter.btnUsaMode();
                break;
            // Shows the help overlay and labels the two sticks to match the current handle mode.
            // When checkHandleMode is true, arg1 0 puts the direction label on the right and the
            // throttle label on the left; otherwise the labels swap. It then calls openSlidMenu.
            case R.id.tv_how_to_use:
                rl_help_layout.setVisibility(View.VISIBLE);
                if (presenter.checkHandleMode()) {
                    Message msg = new Message();
                    msg.what = UPDATE_HANDLE_MODE;
                    msg.arg1 = 0;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = UPDATE_HANDLE_MODE;
                    msg.arg1 = 1;
                    handler.sendMessage(msg);
                }
                presenter.openSlidMenu();
                break;
            // A tap anywhere on the help overlay hides it again.
            case R.id.rl_help_layout:
                rl_help_layout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before the presenter is built and initialised, since its setup may
        // call back into view methods.
        unbinder = ButterKnife.bind(this);
        presenter = new C05PresenterImpl(this, this);
        presenter.initData();
        // onResume repeats initUdp, initH264, startThread and SPS, so on a fresh launch each of
        // these runs twice: once here and once when onResume follows.
        presenter.initUdp();
        presenter.initMp3();
        presenter.initH264();
        presenter.startThread();
        presenter.SPS();
        if (showGLSurface) {
            rl_full_back.setVisibility(View.INVISIBLE);
            glFrameSurface.setVisibility(View.VISIBLE);
        }
        // Posts a message instead of reading the file here; the handler reads it 300 ms later,
        // when this method has long returned.
        readJoystickUpDownValue();
        // The builder must exist before any UPDATE_WIFI_TV message is handled. Messages posted
        // during onCreate run only after it returns, so the Wi-Fi monitor started below cannot
        // reach the dialog code first.
        builder = new DialogUtils.Builder(this);
        presenter.startWifiMonitor();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every queued message and delayed runnable, including the 300 ms and 50 ms ones, so
        // none of them touches views after unbind.
        handler.removeCallbacksAndMessages(null);
        rl_full_back.setVisibility(View.VISIBLE);
        glFrameSurface.setVisibility(View.INVISIBLE);
        // Closes the decoder through H264's static method.
        H264.closeDecoder();
        if (ll_top != null)
            ll_top.setKeepScreenOn(false);
        if (js_left != null) {
            js_left = null;
            js_right = null;
        }
        presenter.onDestory();
        // Resets the static flag so the next instance starts with the placeholder background
        // instead of the video surface.
        showGLSurface = false;
        presenter = null;
        unbinder.unbind();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back either asks the presenter to show its dialog while a recording is running, or
        // finishes the activity; both paths consume the key. Other keys return false and are not
        // handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (presenter.checkRecord()) {
                presenter.showDialog();
                return true;
            } else {
                finish();
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onPause() {
        // The GL surface is paused and resumed together with the activity so that its render
        // thread stops and restarts with it.
        glFrameSurface.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        glFrameSurface.onResume();
        // Runs on every resume, including the first one after onCreate, so the decoder, UDP
        // socket, thread and SPS step are set up again whenever the screen returns.
        presenter.initH264();
        presenter.initUdp();
        presenter.startThread();
        presenter.SPS();
        presenter.c05OnResume();
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * 读取存放 上下摇杆的值 并更新UI
     */
    public void readJoystickUpDownValue() {
        Message message = new Message();
        message.what = UPDATE_STICK_UP_DOWN;
        handler.sendMessage(message);
    }


    public void setWifiConnectionSuccessful() {
        Message message = new Message();
        message.what = WIFI_CONNECTION_SUCCESSFUL;
        handler.sendMessage(message);
    }

    /**
     * Index 0, 1 and 2 highlight the four-, six- and eight-axis labels; any other index clears all
     * three.
     */
    @Override
    public void showAxesBg(int index) {
        Message message = new Message();
        message.what = UPDATE_SHOWAEXS;
        message.arg1 = index;
        handler.sendMessage(message);
    }

    @Override
    public void updateAdiust() {
        // Passes the trim background's current pixel height, which is 0 until layout has run.
        presenter.updateAdjust(iv_trimmd_bg.getHeight());
    }

    @Override
    public void updateBack() {
        finish();
    }

    @Override
    public void updateFixHigth() {

    }

    @Override
    public void updateFullScreen() {
        Message message = new Message();
        message.what = UPDATE_FULLSCREEN;
        handler.sendMessage(message);
    }

    @Override
    public void updateHandleMode(int index) {
        Message message = new Message();
        message.what = UPDATE_SHOWHANDLE;
        message.arg1 = index;
        handler.sendMessage(message);
    }

    /**
     * Unlike most callbacks, this one changes the view directly on the calling thread instead of
     * posting a message. It moves the pitch trim marker down by one twentieth of the background
     * height and caps the move at that height. Only a move that is not capped calls
     * updatePitch(false). For example, with height 400 the step is 20, and a topMargin of 390
     * becomes 410, which is capped to 400 with no pitch update.
     */
    @Override
    public void updateIvTriml() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_signmd_trim1.getLayoutParams();
        layoutParams.topMargin = iv_trimmd_bg.getHeight() / 20 + layoutParams.topMargin;
        if (layoutParams.topMargin > iv_trimmd_bg.getHeight()) {
            layoutParams.topMargin = iv_trimmd_bg.getHeight();
        } else {
            presenter.updatePitch(false);
        }
        iv_signmd_trim1.setLayoutParams(layoutParams);
        iv_signmd_trim1.invalidate();
    }

    @Override
    public void updateLeftRm() {
        Message message = new Message();
        message.what = UPDATE_LEFTRM;
        handler.sendMessage(message);
    }

    @Override
    public void updateLock(int state) {
        Message message = new Message();
        message.what = CHANGE_LOCK;
        message.arg1 = state;
        handler.sendMessage(message);
    }

    @Override
    public void updateMenu() {
        Message message = new Message();
        message.what = UPDATE_BTNMENU;
        handler.sendMessage(message);
    }

    @Override
    public void updateRecord(int state) {
        Message message = new Message();
        message.what = UPDATE_RECORD_TV;
        message.arg1 = state;
        handler.sendMessage(message);
    }

    @Override
    public void updateRecordTime(String time) {
        Message message = new Message();
        message.what = UPDATE_RECORD_TIME;
        message.obj = time;
        handler.sendMessage(message);
    }

    @Override
    public void updateRightRm() {
        Message message = new Message();
        message.what = UPDATE_RIGHTRM;
        handler.sendMessage(message);
    }

    @Override
    public void updateSlidMenu() {
        Message message = new Message();
        message.what = UPDATE_SLIDMENU;
        handler.sendMessage(message);
    }

    @Override
    public void updateTakePic() {
        Message message = new Message();
        message.what = UPDATE_TAKE_PIC;
        handler.sendMessage(message);
    }

    @Override
    public void updateTopRm() {
        Message message = new Message();
        message.what = UPDATE_TOPRM;
        handler.sendMessage(message);
    }

    @Override
    public void updateWifi(int status) {
        Message message = new Message();
        message.what = UPDATE_WIFI_TV;
        message.arg1 = status;
        handler.sendMessage(message);
    }

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that constructs
     * the activity; every view change queued by the methods above runs there, one message at a
     * time.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WIFI_CONNECTION_SUCCESSFUL:
                    if (tv_c05_wifi != null)
                        tv_c05_wifi.setText("已连接");
                    break;
                case UPDATE_STICK_UP_DOWN:
                    // Reads the saved throttle-stick position 300 ms later and does nothing if the
                    // file is missing.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String cacheDir = getApplicationContext().getCacheDir().getPath();
                            File updowndata = new File(cacheDir + "/updowndata");
                            LogUtil.LOGI("File file exists:" + updowndata.exists());
                            if (updowndata.exists()) {
                                String string = FileUtil.readFile(cacheDir + "/updowndata");
                                LogUtil.LOGI("String string:" + string);
                                try {
                                    JSONObject jsonObject = new JSONObject(string);
                                    float x = Float.valueOf(jsonObject.getString("x"));
                                    float y = Float.valueOf(jsonObject.getString("y"));
                                    // Only y is clamped, to the range from offset to 180 dp minus
                                    // offset; x is used as read. For example, with offset 20 and
                                    // 180 dp equal to 360 px, a saved y of 350 becomes 340 and a y
                                    // of 5 becomes 20.
                                    if (y < JoystickUpDownView.offset) {
                                        y = JoystickUpDownView.offset;
                                    }
                                    if (y > DensityUtil.dp2px(getApplicationContext(), 180) - JoystickUpDownView.offset) {
                                        y = DensityUtil.dp2px(getApplicationContext(), 180) - JoystickUpDownView.offset;
                                    }
                                    js_up_down.setCenterCirclePosition(x, y);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, 300);
                    break;
                case CHANGE_BACKGROUND:
                    // The flag is set before the null check, so even when the views are already
                    // gone, the next onCreate shows the video surface at once.
                    showGLSurface = true;
                    if (rl_full_back != null && glFrameSurface != null) {
                        rl_full_back.setVisibility(View.INVISIBLE);
                        glFrameSurface.setVisibility(View.VISIBLE);
                    }
                    break;
                case CHANGE_LOCK:
                    if (msg.arg1 == 0) {
                        iv_unlock.setImageResource(R.mipmap.c05_unlock);
                    } else if (msg.arg1 == 1) {
                        iv_unlock.setImageResource(R.mipmap.c05_lock);
                    }
                    break;
                case UPDATE_SLIDMENU:
                    // Closing: the menu slides 1000 px to the right over 500 ms as it is hidden.
                    TranslateAnimation translateAnimationClose = new TranslateAnimation(0, 1000, 0, 0);
                    translateAnimationClose.setDuration(500);
                    ll_menu.setAnimation(translateAnimationClose);
                    ll_menu.setVisibility(View.GONE);
                    break;
                case UPDATE_BTNMENU:
                    // Opening: the menu slides in from 1000 px to the right, then the presenter is
                    // asked to refresh the Wi-Fi state.
                    TranslateAnimation translateAnimationOpen = new TranslateAnimation(1000, 0, 0, 0);
                    translateAnimationOpen.setDuration(500);
                    ll_menu.setAnimation(translateAnimationOpen);
                    ll_menu.setVisibility(View.VISIBLE);
                    presenter.updateWifi(false);
                    break;
                // arg1 0 means connected ("已连接"). Any other value shows the not-connected text and
                // a dialog with a single dismiss button, unless that dialog is still on screen.
                case UPDATE_WIFI_TV:
                    if (tv_c05_wifi != null) {
                        if (msg.arg1 == 0) {
                            tv_c05_wifi.setText("已连接");
                        } else {
                            tv_c05_wifi.setText("未连接到可控设备");
                            // The guard keeps the dialog from stacking while one is still showing;
                            // a new dialog is built each time the earlier one has gone.
                            if (dialogUtils != null && dialogUtils.isShowing()) {
                                break;
                            }
                            dialogUtils = builder.setMessage(getString(R.string.DisconnectToast))
                                    .setSingleButton(getString(R.string.know), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialogUtils.dismiss();
                                        }
                                    }).createSingleDialog();
                            if (!dialogUtils.isShowing()) {
                                dialogUtils.show();
                            }
                        }
                    }
                    break;
                case UPDATE_TAKE_PIC:
                    // Shows a flash overlay for 50 ms, then hides it and shows a "photo taken"
                    // toast for 1000 ms.
                    rl_take_pic_bg.setVisibility(View.VISIBLE);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rl_take_pic_bg.setVisibility(View.INVISIBLE);
                            ToastUtils toastUtils = new ToastUtils(C05Activity.this, R.layout.layout_toast, "拍照成功");
                            toastUtils.show(1000);
                        }
                    }, 50);
                    break;
                case UPDATE_RECORD_TV:
                    // 0 resets the timer text to 00 : 00 and shows the recording status bar; 1
                    // hides the bar and shows a "recording saved" toast.
                    if (msg.arg1 == 0) {
                        tv_record_time.setText("00 : 00");
                        ll_status.setVisibility(View.VISIBLE);
                    } else if (msg.arg1 == 1) {
                        ll_status.setVisibility(View.GONE);
                        ToastUtils toastUtils = new ToastUtils(C05Activity.this, R.layout.layout_toast, "录像成功");
                        toastUtils.show(1000);
                    }
                    break;
                case UPDATE_RECORD_TIME:
                    tv_record_time.setText((String) msg.obj);
                    break;
                case UPDATE_FULLSCREEN:
                    // Toggles the top control bar. Leaving full screen clears the flag and calls
                    // notifyAll on the FlyControlTcpThread class monitor, which wakes any thread
                    // waiting on that monitor. A bar that is GONE matches neither branch, so
                    // nothing changes.
                    if (ll_control_top.getVisibility() == View.INVISIBLE) {
                        ll_control_top.setVisibility(View.VISIBLE);
                        C05PresenterImpl.fullScreen = false;
                        synchronized (FlyControlTcpThread.class) {
                            FlyControlTcpThread.class.notifyAll();
                        }
                    } else if (ll_control_top.getVisibility() == View.VISIBLE) {
                        ll_control_top.setVisibility(View.INVISIBLE);
                        C05PresenterImpl.fullScreen = true;
                    }
                    break;
                case UPDATE_TOPRM:
                    RelativeLayout.LayoutParams layoutPitchParams = (RelativeLayout.LayoutParams) iv_signmd_trim1.getLayoutParams();
                    // The reverse of updateIvTriml: the marker moves up by the same step, with a
                    // floor of 0. Java division truncates toward zero, so -h/20 has the same size
                    // as h/20; with height 400, a topMargin of 10 becomes -10, is clamped to 0 and
                    // does not change the pitch.
                    layoutPitchParams.topMargin = -iv_trimmd_bg.getHeight() / 20 + layoutPitchParams.topMargin;
                    if (layoutPitchParams.topMargin < 0) {
                        layoutPitchParams.topMargin = 0;
                    } else {
                        presenter.updatePitch(true);
                    }
                    iv_signmd_trim1.setLayoutParams(layoutPitchParams);
                    iv_signmd_trim1.invalidate();
                    break;
                case UPDATE_RIGHTRM:
                    // The horizontal trim marker moves right by 1/20 of iv_trim_bg's width, capped
                    // at that width. The roll trim goes up only when the cap was not hit.
                    RelativeLayout.LayoutParams layoutRollParams = (RelativeLayout.LayoutParams) iv_sign_trim.getLayoutParams();
                    // Integer division drops the remainder, so a width of 399 gives a step of 19
                    // px, not 19.95.
                    layoutRollParams.leftMargin = iv_trim_bg.getWidth() / 20 + layoutRollParams.leftMargin;
                    if (layoutRollParams.leftMargin > iv_trim_bg.getWidth()) {
                        layoutRollParams.leftMargin = iv_trim_bg.getWidth();
                        iv_sign_trim.setLayoutParams(layoutRollParams);
                        iv_sign_trim.invalidate();
                    } else {
                        // Changes the static roll trim on C05PresenterImpl directly, with no call
                        // to a presenter method.
                        C05PresenterImpl.microRoll++;
                        iv_sign_trim.setLayoutParams(layoutRollParams);
                        iv_sign_trim.invalidate();
                    }
                    break;
                case UPDATE_LEFTRM:
                    // Moves left by the same step, with a floor of 0. The roll trim goes down
                    // only when the floor was not hit.
                    RelativeLayout.LayoutParams layouLeftParams = (RelativeLayout.LayoutParams) iv_sign_trim.getLayoutParams();
                    layouLeftParams.leftMargin = -iv_trim_bg.getWidth() / 20 + layouLeftParams.leftMargin;
                    if (layouLeftParams.leftMargin < 0) {
                        layouLeftParams.leftMargin = 0;
                        iv_sign_trim.setLayoutParams(layouLeftParams);
                        iv_sign_trim.invalidate();
                    } else {
                        C05PresenterImpl.microRoll--;
                        iv_sign_trim.setLayoutParams(layouLeftParams);
                        iv_sign_trim.invalidate();
                    }
                    break;
                case UPDATE_SHOWAEXS: {
                    // All three backgrounds are cleared first, so at most one label is highlighted
                    // afterwards.
                    tv_c05_four_axes.setBackground(null);
                    tv_c05_six_axes.setBackground(null);
                    tv_c05_eight_axes.setBackground(null);
                    switch (msg.arg1) {
                        case 0:
                            tv_c05_four_axes.setBackgroundResource(R.drawable.attention_regtangle);
                            break;
                        case 1:
                            tv_c05_six_axes.setBackgroundResource(R.drawable.attention_regtangle);
                            break;
                        case 2:
                            tv_c05_eight_axes.setBackgroundResource(R.drawable.attention_regtangle);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case UPDATE_SHOWHANDLE: {
                    // 0 highlights the Japan mode label and 1 the USA mode label; any other value
                    // leaves both cleared.
                    tv_japan_mode.setBackground(null);
                    tv_usa_mode.setBackground(null);
                    switch (msg.arg1) {
                        case 0:
                            tv_japan_mode.setBackgroundResource(R.drawable.attention_regtangle);
                            break;
                        case 1:
                            tv_usa_mode.setBackgroundResource(R.drawable.attention_regtangle);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                // Shows the placeholder background again and hides the video surface, the reverse
                // of CHANGE_BACKGROUND, but it does not clear showGLSurface.
                case CLOSE_GL:
                    rl_full_back.setVisibility(View.VISIBLE);
                    glFrameSurface.setVisibility(View.INVISIBLE);
                    break;
                case UPDATE_HANDLE_MODE:
                    // The labels read throttle stick (油门杆) and direction stick (方向杆); 0 puts
                    // direction on the right and throttle on the left, and any other value swaps
                    // them.
                    if (msg.arg1 == 0) {
                        tv_right.setText("方向杆");
                        tv_left.setText("油门杆");
                    } else {
                        tv_right.setText("油门杆");
                        tv_left.setText("方向杆");
                    }
                    break;
                default:
                    break;

            }
        }
    };
}
