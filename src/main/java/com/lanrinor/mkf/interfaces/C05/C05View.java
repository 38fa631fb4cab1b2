/*
 * Callbacks the presenter calls to refresh lock, Wi-Fi, handle mode, axes, recording, menus and
 * trim indicators.
 */
package com.lanrinor.mkf.interfaces.C05;

import com.lanrinor.mkf.common.WifiHandle;

public interface C05View {

    void updateLock(int state);

    void updateWifi(int type);

    void updateHandleMode(int mode);

    void updateRightRm();

    void updateLeftRm();

    void showAxesBg(int showTag);

    void initData();

    /**
     * The view also exposes a WifiHandle, matching the getter of the same type on C05Presenter.
     */
    WifiHandle getWifiHandle();

    void updateRecord(int state);

    void updateFullScreen();

    void updateBack();

    void updateSlidMenu();

    void updateRecordTime(String time);

    void updateIvTriml();

    void updateTopRm();

    void updateFixHigth();

    void updateMenu();

    void updateTakePic();

    void updateAdiust();

}
