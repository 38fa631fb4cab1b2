package com.lanrinor.mkf.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen size in pixels, read once by the C05 screen.
 */
public class DeviceInfo {
    public static int sWidth;
    public static int sHeight;

    public static void iniDeviceInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        sWidth = metrics.widthPixels;
        sHeight = metrics.heightPixels;
    }
}
