package com.lanrinor.mkf.utils;

/**
 * Held by the start screen; the code calls nothing on it.
 */
public class MobileDataSwitcher {
}
