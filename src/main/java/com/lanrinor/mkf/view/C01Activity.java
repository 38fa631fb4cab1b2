/*
 * Drives a two-joystick flight control screen. Stick positions are written as ints in the 1000 to
 * 2000 range into the static Protocol fields yaw, throttle, pitch and roll. Button taps go to a
 * C01Presenter, and the presenter reports state back through the C01View callbacks. Each callback
 * only packs its state into a Message; the handler runs those messages on the main thread and is
 * the only place that changes labels, button images and the angle and voltage readout. onCreate
 * binds the views before it creates the presenter, and the presenter's broadcast registration
 * follows onResume and onPause.
 */
package com.lanrinor.mkf.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanrinor.mkf.R;
import com.lanrinor.mkf.base.BaseActivity;
import com.lanrinor.mkf.common.JoyControlTouchListener;
import com.lanrinor.mkf.common.LogUtil;
import com.lanrinor.mkf.common.Protocol;
import com.lanrinor.mkf.interfaces.C01.C01Presenter;
import com.lanrinor.mkf.interfaces.C01.C01View;
import com.lanrinor.mkf.presenter.C01ViewPresenterImpl;
import com.lanrinor.mkf.widget.C01JoystickControlViewLeft;
import com.lanrinor.mkf.widget.JoystickControlView;

public class C01Activity extends BaseActivity implements C01View,View.OnClickListener {

    @BindView(R.id.jv_left)
    C01JoystickControlViewLeft joystickControlViewLeft;//左边遥感

    @BindView(R.id.jv_right)
    JoystickControlView joystickControlViewRight;//右边摇杆

    @BindView(R.id.btn_connect)
    Button btn_connect; //连接按钮

    @BindView(R.id.btn_lock)
    Button btn_lock; //解锁/上锁按钮

    @BindView(R.id.btn_take_off)
    Button btn_take_off; //起飞/降落按钮

    @BindView(R.id.btn_header_free)
    Button btn_header_freee; //无头模式

    @BindView(R.id.btn_fixed_alt)
    Button btn_fixed_alt; //定高模式

    @BindView(R.id.btn_calibration)
    Button btn_calibration; //校准

    @BindView(R.id.btn_back)
    Button btn_back; //返回按钮

    @BindView(R.id.tv_connect)
    TextView tv_connect; //连接按钮文字

    @BindView(R.id.tv_unlock)
    TextView tv_unlock; //解锁按钮文字

    @BindView(R.id.tv_take_off)
    TextView tv_take_off; //起飞按钮文字

    @BindView(R.id.tv_no_header)
    TextView tv_no_header; //无头模式文字

    @BindView(R.id.tv_fixed_height)
    TextView tv_fixed_height; //定高模式文字

    @BindView(R.id.tv_calculation)
    TextView tv_calculation; //解析log文字

    @BindView(R.id.tv_pitch_ang)
    TextView tv_pitch_ang;

    @BindView(R.id.tv_roll_ang)
    TextView tv_roll_ang;

    @BindView(R.id.tv_yaw_ang)
    TextView tv_yaw_ang;

    @BindView(R.id.tv_voltage)
    TextView tv_voltage;

    Unbinder unbinder;
    C01Presenter presenter;

    /**
     * Message.what codes that handler switches on; where a state is needed it travels in arg1.
     */
    private final int UPDATE_Fly_DATA=1;
    private final int UPDATE_BUTTON=2;
    private final int UPDATE_LOCK = 3;
    private final int UPDATE_FLY = 4;
    private final int UPDATE_HEAD = 5;
    private final int UPDATE_FIXH = 6;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_c01activity;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Binding comes first because the joystick setup and resetLogDisplay dereference these
        // fields, which stay null until bind returns.
        unbinder = ButterKnife.bind(C01Activity.this);
        presenter = new C01ViewPresenterImpl(C01Activity.this,this);
        presenter.startBleService();
        presenter.initData();
        presenter.sendContronl();

        resetLogDisplay(); //初始显示值为为0


    }

    @Override
    public void initData(){



        //左侧摇杆松开时回中
        joyControlTouchListenerLeft = new JoyControlTouchListener(new JoyControlTouchListener.UpProcesser() {
            @Override
            public void process() {
                Protocol.yaw = 1500;
                Protocol.throttle = 1500;
            }
        });

        //右侧摇杆松开时回中
        joyControlTouchListenerRight = new JoyControlTouchListener(new JoyControlTouchListener.UpProcesser() {
            @Override
            public void process() {
                // Same recentring for the right stick's pitch and roll channels.
                Protocol.pitch = 1500;
                Protocol.roll = 1500;
            }
        });

        joystickControlViewLeft.setOnTouchListener(joyControlTouchListenerLeft);
        joystickControlViewRight.setOnTouchListener(joyControlTouchListenerRight);

        // All four channels start at centre, so they hold neutral values before any touch.
        Protocol.yaw = 1500;
        Protocol.throttle = 1500;
        Protocol.pitch = 1500;
        Protocol.roll = 1500;

        // Both axes of both sticks map to 1000 to 2000, and only the left stick is given a default
        // centre position here.
        joystickControlViewLeft.setDefaultPosition(JoystickControlView.POSITION_CENTER);
        joystickControlViewLeft.setXData(1000,2000);
        joystickControlViewLeft.setYData(1000,2000);

        joystickControlViewRight.setXData(1000,2000);
        joystickControlViewRight.setYData(1000,2000);



        joystickControlViewLeft.setOnMoveChangeListener(new C01JoystickControlViewLeft.OnMoveChangeListener() {
            @Override
            public void onMoveChange(float x, float y) {
                    //摇杆未松开时才更新
                    if(!joyControlTouchListenerLeft.up){
                        // The int cast truncates the float position, so 1499.8 becomes 1499. The
                        // left stick's x drives yaw and its y drives throttle.
                        Protocol.yaw = (int)x;
                        Protocol.throttle = (int)y;
                    }

            }
        });
        joystickControlViewRight.setOnMoveChangeListener(new JoystickControlView.OnMoveChangeListener(){

            @Override
            public void onMoveChange(float x, float y) {

                if(!joyControlTouchListenerRight.up){
                // The right stick's axes are crossed relative to the field order: y drives pitch
                // and x drives roll.
                Protocol.pitch = (int)y;
                Protocol.roll = (int)x;
                }

            }
        });


    }


    /**
     * Sets the angle and voltage labels back to 0.0. It runs at start and whenever the connect
     * state returns to R.string.Connect.
     */
    protected void resetLogDisplay(){
        tv_pitch_ang.setText("Pitch Ang: " + "0.0");
        tv_roll_ang.setText("Roll Ang: " + "0.0");
        tv_yaw_ang.setText("Yaw Ang: " + "0.0");
        tv_voltage.setText("Voltage: " + "0.0");
    }

    @Override
    //定高模式显示
    public void fixedHeight(int state) {
        // These callbacks only queue a Message, and handler, bound to the main thread, makes the
        // view change, so they can be called from any thread. arg1 0 lights the green
        // altitude-hold image and 1 the plain one; any other value changes nothing.
        Message message = new Message();
        message.what = UPDATE_FIXH;
        message.arg1 = state;
        handler.sendMessage(message);
    }

    @Override
    //无头模式显示
    public void noHeaderFree(int state) {
        // arg1 0 shows the green headless image and 1 the plain one.
        Message message = new Message();
        message.what = UPDATE_HEAD;
        message.arg1 = state;
        handler.sendMessage(message);
    }

    @Override
    //上锁
    public void locked() {
        //放到消息处理中处理
        Message message = new Message();
        message.what = UPDATE_LOCK;
        // locked sends 1, which the handler shows as the Unarm label with the unlock image.
        message.arg1 = 1;
        handler.sendMessage(message);
    }

    @Override
    public void takeOff(int state) {
        // State 0 sets the Land label and throttle 1340, state 1 sets Launch and throttle 1455,
        // and any other value is ignored.
        Message message = new Message();
        message.what = UPDATE_FLY;
        message.arg1 = state;
        handler.sendMessage(message);

    }

    @Override
    //解锁
    public void unlocked() {
        //放到消息处理中处理
        Message message = new Message();
        message.what = UPDATE_LOCK;
        // unlocked sends 0, shown as the Arm label with the lock image.
        message.arg1 = 0;
        handler.sendMessage(message);
    }

    @Override
    public void updateLogData() {

        // Carries no payload because the handler reads the Protocol angle and voltage fields when
        // it runs, so several queued updates all show the latest values.
        Message message = new Message();
        message.what = UPDATE_Fly_DATA;
        handler.sendMessage(message);

    }

    @Override
    //重新连接后复位一些显示值
    public void resetButtonValue(int state) {

        // state must be a string resource id, because the handler passes arg1 to setText(int).
        // R.string.Connect and R.string.Disconnect also choose the button image.
        Message message = new Message();
        message.what = UPDATE_BUTTON;
        message.arg1 = state;
        handler.sendMessage(message);

    }

    /**
     * Created with no Looper during construction, so it binds to the thread that builds the
     * activity, which is the main thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_Fly_DATA:
                    //更新log数据
                    LogUtil.LOGI("Protocol.pitchAng:"+Protocol.pitchAng);
                    tv_pitch_ang.setText("Pitch Ang: " + Protocol.pitchAng);
                    tv_roll_ang.setText("Roll Ang: " + Protocol.rollAng);
                    tv_yaw_ang.setText("Yaw Ang: " + Protocol.yawAng);
                    tv_voltage.setText("Voltage: " + Protocol.voltage);

                    break;
                case UPDATE_BUTTON:
                    //重新连接后的相关参数恢复
                    tv_connect.setText(msg.arg1);
                    if(msg.arg1 == R.string.Connect){
                        btn_connect.setBackgroundResource(R.mipmap.connect);
                        resetLogDisplay(); //初始显示值为为0
                    }else if(msg.arg1 == R.string.Disconnect){
                        btn_connect.setBackgroundResource(R.mipmap.disconnect);
                    }

                    // Whatever the connect state is, the arm and launch labels and both mode label
                    // colours return to their defaults.
                    tv_unlock.setText(R.string.Unarm);
                    tv_take_off.setText(R.string.Launch);
                    tv_no_header.setTextColor(Color.WHITE);
                    tv_fixed_height.setTextColor(Color.WHITE);
                    break;

                case UPDATE_LOCK: //上锁处理
                    if(msg.arg1 == 0){
                        tv_unlock.setText(R.string.Arm);
                        btn_lock.setBackgroundResource(R.mipmap.lock);

                    }else if(msg.arg1 == 1){
                        tv_unlock.setText(R.string.Unarm);
                        btn_lock.setBackgroundResource(R.mipmap.unlock);
                    }
                    break;

                case UPDATE_FLY: //飞行、降落处理
                    if(msg.arg1 == 0){
                        tv_take_off.setText(getResources().getString(R.string.Land));
                        // This throttle value stays until the left stick's move listener or
                        // release handler overwrites it.
                        Protocol.throttle = 1340;
                        btn_take_off.setBackgroundResource(R.mipmap.landing);
                    }else if(msg.arg1 == 1){
                        tv_take_off.setText(getResources().getString(R.string.Launch));
                        Protocol.throttle = 1455;
                        btn_take_off.setBackgroundResource(R.mipmap.take_off);
                    }
                    break;

                case UPDATE_HEAD: //无头模式按钮处理
                    if(msg.arg1 == 0){
                        //开启绿色
                        btn_header_freee.setBackgroundResource(R.mipmap.no_header_green);
                    }else if(msg.arg1 == 1){
                        btn_header_freee.setBackgroundResource(R.mipmap.no_header);
                    }
                    break;

                case UPDATE_FIXH: //定高模式按钮处理
                    if(msg.arg1 == 0){
                        //开启绿色
                        btn_fixed_alt.setBackgroundResource(R.mipmap.fix_height_green);
                    }else if(msg.arg1 == 1){
                        btn_fixed_alt.setBackgroundResource(R.mipmap.fix_height);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        // The presenter's receiver is registered only while the activity is resumed, and onPause
        // undoes it.
        presenter.registerBordcast();
        super.onResume();
    }

    @Override
    protected void onPause() {
        presenter.unregisterBordcast();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onDestroy() {
          // unbind nulls every bound view. Pending messages are then dropped so handleMessage
          // cannot run against the nulled fields, and the presenter is released last.
          unbinder.unbind();
          handler.removeCallbacksAndMessages(null);
          presenter.onDestory();
          super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK and non-null data reaches the presenter; cancelled or
        // other results are ignored.
        if(requestCode == 1 && resultCode == Activity.RESULT_OK && data != null){
            presenter.scanCallBack(data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    @OnClick({R.id.btn_connect, R.id.btn_lock, R.id.btn_take_off, R.id.btn_header_free, R.id.btn_fixed_alt, R.id.btn_calibration, R.id.btn_back})
    public void onClick(View view) {
        // Each of the seven buttons maps to one presenter action. The binding class delivers
        // clicks here through a debouncing listener.
        switch (view.getId()) {
            case R.id.btn_connect:
                presenter.bleConnect();
                break;
            case R.id.btn_lock:
                presenter.unlocked();
                break;
            case R.id.btn_take_off:
                presenter.takeoff();
                break;
            case R.id.btn_header_free:
                presenter.noHeader();
                break;
            case R.id.btn_fixed_alt:
                presenter.fixedHeigth();
                break;
            case R.id.btn_calibration:
                presenter.calibration();
                break;
            case R.id.btn_back: //返回按钮
                presenter.btnBack();
                break;
        }
    }


    /**
     * Created in initData before the move listeners that read their up flags are attached.
     */
    private JoyControlTouchListener joyControlTouchListenerLeft;

    private JoyControlTouchListener joyControlTouchListenerRight;



}
