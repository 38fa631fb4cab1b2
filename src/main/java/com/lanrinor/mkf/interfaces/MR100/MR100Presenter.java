package com.lanrinor.mkf.interfaces.MR100;

import android.content.Context;

import com.lanrinor.mkf.widget.JoystickControlViewRight;

/**
 * Declares the presenter side of this screen: capture, heartbeat sending and parsing, remote
 * control over UDP, send threads, unlocking, emergency, update command, calibration and menu
 * handling.
 */
public interface MR100Presenter {

    void mr100ToProgram();

    void takePicture();

    void takeVedio();

    void sendHeart();

    void takeOff();

    void takeOn();

    void mr100Finish();

    void mr100About();

    void rotate();

    void mr100ToSet();

    void mr100ToPreview();

    void initVedio();

    void mr100udpstart();

    void sendRmoteContronl();

    void initUdp();

    void unLock();

    boolean getIsConnect();

    void sendThreadStart();

    void sendThreadStop();

    String getAssetsPath(Context context);

    void processHeartInfo();

    void clearHeartLost();

    void sendUpdateCmd();

    /**
     * Takes a raw received buffer, whereas processHeartInfo takes no arguments.
     */
    void getHeartInfo(byte[] buffer);

    void sildMenuHandle(int id);

    void sendCabration();

    boolean getSdStatus();

    /**
     * As in C06Presenter, both listener getters return the right joystick's listener type.
     */
    JoystickControlViewRight.OnMoveChangeListener getOnMoveChangeListenerLeft();

    JoystickControlViewRight.OnMoveChangeListener getOnMoveChangeListenerRight();

    void processBaseInfo(byte[] data);

    void mr100Status(int status);

    void mr100udpstop();

    void sendBasicInfo();

    void emergency();

}
