/*
 * Declares the presenter side of this screen: picture and video capture, heartbeat and
 * remote-control sending over UDP, send-thread control, calibration, SD-card status, and menu
 * handling.
 */
package com.lanrinor.mkf.interfaces.C06;

import android.content.Context;

import com.lanrinor.mkf.widget.JoystickControlViewRight;

public interface C06Presenter {

    void takePicture();

    void takeVedio();

    void sendHeart();

    void takeOff();

    void takeOn();

    void c06Finish();

    void c06About();

    void rotate();

    void c06ToSet();

    void c06ToPreview();

    void initVedio();

    void udpstart();

    void sendRmoteContronl();

    void initUdp();

    boolean getIsConnect();

    void sendThreadStart();

    void sendThreadStop();

    String getAssetsPath(Context context);

    void processHeartInfo();

    void clearHeartLost();

    void sendBasicInfo();

    void sildMenuHandle(int id);

    void isTakeOff(boolean isFly);

    void sendCabration();

    boolean getSdStatus();

    /**
     * Both listener getters return the right joystick's OnMoveChangeListener type, including the
     * one for the left stick.
     */
    JoystickControlViewRight.OnMoveChangeListener getOnMoveChangeListenerLeft();

    JoystickControlViewRight.OnMoveChangeListener getOnMoveChangeListenerRight();

    /**
     * Receives raw bytes for the presenter to parse.
     */
    void processBaseInfo(byte[] data);

    void mr100udpstop();

}
