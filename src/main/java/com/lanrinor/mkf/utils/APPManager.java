package com.lanrinor.mkf.utils;

import android.os.Environment;

import java.io.File;

/**
 * App-wide state shared by the flight and programming screens.
 */
public class APPManager {
    /** The MR100 presenter's link state, read by the block editor's Run. */
    public static boolean MR100Connect;
    /** The block editor was opened from MR100, so programs fly the MR100. */
    public static boolean isMR100Pro;

    /**
     * The C05's photos and videos (with the videos' covers in mp4Pic), created on demand. The path
     * has no '.', as the gallery reads a file's type from the text after the first dot.
     */
    public static String getMediaPath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "LiteBee/C05");
        new File(dir, "mp4Pic").mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * The drone's address: the address the code names, unless the system property mkf.drone.host
     * points the app at another machine (a stand-in drone on this one, say).
     */
    public static String droneHost(String address) {
        return System.getProperty("mkf.drone.host", address);
    }
}
