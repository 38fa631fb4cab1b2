/*
 * Declares the actions this screen's presenter offers: back, height, header, lock and takeoff
 * buttons, BLE connection and service start, calibration, control sending, data setup, teardown,
 * broadcast registration, and handling of scan result Intents.
 */
package com.lanrinor.mkf.interfaces.C01;

import android.content.Context;
import android.content.Intent;

public interface C01Presenter {

    public void btnBack();

    public void fixedHeigth();

    public void noHeader();

    public void unlocked();

    public void takeoff();

    public void bleConnect();

    public void calibration();

    public void sendContronl();

    public void startBleService();

    public void initData();

    public void onDestory();

    public void initguide(Context context);

    public void registerBordcast();

    public void unregisterBordcast();

    public void scanCallBack(Intent intent);

}
