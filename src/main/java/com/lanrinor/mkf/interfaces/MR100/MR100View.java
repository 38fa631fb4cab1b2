/*
 * Same refresh callbacks as C06View, without updateStickMode, plus updateSenCmdResult, which
 * reports the result code of a sent command.
 */
package com.lanrinor.mkf.interfaces.MR100;

public interface MR100View {

    void updateVedio(int type);

    void updateSenCmdResult(int result);

    void updateCorrect(int progress, boolean isStart);

    void updateMountSDCard(int type);

    void updateUnMountSDCard();

    void updatePower(int power);

    void handleResult(boolean isSuccess);

    void showRecording();

    void showAccing();

    void updateFlyMode(int flyMode);

    void syncDevices();

    void updateAexs(int type);

    void updateDisConnect();

    void updateTimeTV(int status);

    void showWarning(String str);

    void updateResult(int resultCode);

    void updateRecordTime(String time);

    void updateDeviceVersion();

    void updateVersionTV(String version);
}
