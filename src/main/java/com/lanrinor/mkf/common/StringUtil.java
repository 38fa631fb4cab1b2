/*
 * Converts Wi-Fi network names between the double-quoted form Android reports for SSIDs and the
 * bare form. getSSID strips one pair of surrounding quotes and setSSID adds one pair.
 */
package com.lanrinor.mkf.common;

import android.util.Log;

public class StringUtil {

    private final static String TAG = "SubstringUtil";

    public static String getSSID(String wifiStr) {
        // Strings shorter than two characters are returned unchanged, and null throws. For
        // example, "Home" with quotes becomes Home, and a lone quote character stays as it is.
        if (wifiStr.length() >= 2) {
            Log.e(TAG, wifiStr.substring(wifiStr.length() - 1, wifiStr.length()));
            Log.d(TAG, wifiStr.substring(0, 1));
            if (wifiStr.substring(0, 1).equals("\"") && wifiStr.substring(wifiStr.length() - 1, wifiStr.length()).equals("\"")) {
                Log.d(TAG, "substring:" + wifiStr);
                wifiStr = wifiStr.substring(1, wifiStr.length() - 1);
            }
            Log.i(TAG, wifiStr);
        }
        return wifiStr;
    }

    public static String setSSID(String wifiStr) {
        if (wifiStr.length() >= 2) {
            Log.e(TAG, wifiStr.substring(wifiStr.length() - 1, wifiStr.length()));
            Log.d(TAG, wifiStr.substring(0, 1));
            // Quotes are added only when neither end has one. A name quoted at just one end, such
            // as "abc, comes back unchanged.
            if (!wifiStr.substring(0, 1).equals("\"") && !wifiStr.substring(wifiStr.length() - 1, wifiStr.length()).equals("\"")) {
                Log.d(TAG, "substring:" + wifiStr);
                wifiStr = new String("\"" + wifiStr + "\"");
            }
            Log.i(TAG, wifiStr);
        } else {
            // Names of fewer than two characters are always wrapped, so A becomes "A".
            wifiStr = new String("\"" + wifiStr + "\"");
        }
        return wifiStr;
    }

}
