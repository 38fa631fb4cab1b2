package com.lanrinor.mkf.interfaces.C01;

/**
 * Callbacks the C01 presenter uses to refresh the screen.
 */
public interface C01View {

    void initData();

    void resetButtonValue(int h);

    void fixedHeight(int h);

    void updateLogData();

    void unlocked();

    void locked();

    void takeOff(int h);

    void noHeaderFree(int h);

}
