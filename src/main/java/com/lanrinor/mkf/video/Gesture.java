/*
 * Declares instance native methods for checking and setting an integer key and for analysing an
 * image buffer; it loads no library itself, so one must already be loaded before any call.
 */
package com.lanrinor.mkf.video;

public class Gesture {
    public native boolean checkKey(int key);

    public native int getKey();

    public native void setCheckSuccess(int key);

    public native boolean HandGesture(String name, String path, byte[] imgcolor, int width, int height);
}
