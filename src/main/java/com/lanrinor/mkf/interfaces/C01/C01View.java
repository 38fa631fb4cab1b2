package com.lanrinor.mkf.interfaces.C01;

/**
 * View callbacks for refreshing buttons, log data, and lock, height, takeoff and header states.
 */
public interface C01View {

    void initData();

    void resetButtonValue(int state);

    void fixedHeight(int state);

    void updateLogData();

    void unlocked();

    void locked();

    void takeOff(int state);

    void noHeaderFree(int state);

}
