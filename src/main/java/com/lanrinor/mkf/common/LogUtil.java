/*
 * Writes info and error messages to Android's log under the tag "mkf".
 */
package com.lanrinor.mkf.common;

import android.util.Log;

/**
 * The app's one log tag.
 */
public class LogUtil {
    private static final String TAG = "mkf";

    public static void LOGI(String msg) {
        Log.i(TAG, msg);
    }

    public static void LOGE(String msg) {
        Log.e(TAG, msg);
    }
}
