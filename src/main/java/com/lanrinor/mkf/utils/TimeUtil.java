package com.lanrinor.mkf.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    /**
     * The current time as a file base name: digits, '-' and '_' only, no '.'.
     */
    public static String getSystemTime() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }
}
