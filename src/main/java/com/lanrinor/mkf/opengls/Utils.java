package com.lanrinor.mkf.opengls;

import android.util.Log;

/**
 * Debug logging for the GL video classes.
 */
public class Utils {
    private static final String TAG = "opengls";

    public static void LOGD(String msg) {
        Log.d(TAG, msg);
    }
}
