/*
 * Callbacks for refreshing recording, calibration progress, stick and flight modes, SD-card state,
 * power, warnings, versions and connection loss.
 */
package com.lanrinor.mkf.interfaces.C06;

public interface C06View {
    void showRecording();

    void updateVedio(int type);

    /**
     * Reports a progress value together with whether the process has just started.
     */
    void updateCorrect(int progress, boolean isStart);

    void showAccing();

    void updateStickMode(int stickMode);

    void updateFlyMode(int flyMode);

    void syncDevices();

    void handleResult(boolean isSuccess);

    void updateAexs(int type);

    void updateDisConnect();

    void updateMountSDCard(int type);

    void updateTimeTV(int status);

    void updateUnMountSDCard();

    void showWarning(String str);

    void updatePower(int power);

    void updateResult(int resultCode);

    void updateRecordTime(String time);

    void updateDeviceVersion();

    void updateVersionTV(String version);
}
