/*
 * Declares everything this screen's view can ask of its presenter: axis, mode and trim buttons,
 * recording, pictures and the gallery, Wi-Fi scanning and monitoring, UDP setup, sensitivity and
 * pitch adjustment, thread start and stop, GL and media initialisation, and lifecycle hooks.
 */
package com.lanrinor.mkf.interfaces.C05;

import com.lanrinor.mkf.common.WifiHandle;
import com.lanrinor.mkf.widget.JoystickControlViewLeft;
import com.lanrinor.mkf.widget.JoystickControlViewRight;

public interface C05Presenter {

    void btnEightAxes();

    void btnSixAxes();

    void btnFourAxes();

    void btnFullScreen();

    void initData();

    void btnBack();

    void SPS();

    void btnRmTriml();

    void btnTopRrim();

    void btnWifiScan();

    void btnRecord();

    void btnGallery();

    void btnFixHight();

    void btnCalibration();

    void btnUsaMode();

    void btnJapanMode();

    void btnPro();

    void btnTakePic();

    void btnlocked();

    void openSlidMenu();

    void btnMenu();

    void showDialog();

    void calculateSensitiveness(int vSensitive);

    void updatePitch(boolean add);

    /**
     * Takes a display flag and returns a boolean; the meaning of the result is left to the
     * implementation.
     */
    boolean updateWifi(boolean show);

    void updateAdjust(int mAdjust);

    boolean checkRecord();

    boolean checkHandleMode();

    void stopThread();

    void initUdp();

    void startWifiMonitor();

    void btnLeftRm();

    void btnRightRm();

    void releaseGL();
    void startThread();

    void c05OnResume();

    void onDestory();

    /**
     * Hands out the WifiHandle and both joystick listeners, so the view can attach them to its
     * widgets itself.
     */
    WifiHandle getWifiHandle();

    JoystickControlViewLeft.OnMoveChangeListener getOnMoveChangeListener();

    JoystickControlViewRight.OnMoveChangeListener getOnMoveChangeListenerRight();

    void initMp3();

    void initH264();
}
