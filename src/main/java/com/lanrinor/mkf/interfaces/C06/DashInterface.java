package com.lanrinor.mkf.interfaces.C06;

/**
 * Declares a single no-argument callback for refreshing battery information.
 */
public interface DashInterface {

    void updateBattery();
}
