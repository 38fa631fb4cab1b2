/*
 * Declares native H.264 encode, decode, capture, record and UDP-receive functions that all run as
 * static calls. The static block loads the h264 library when the class is first initialised,
 * before any method can run.
 */
package com.lanrinor.mkf.video;

public class H264 {

    static {
        // If the library cannot be found, class initialisation fails with UnsatisfiedLinkError and
        // no method here can be called.
        System.loadLibrary("h264");
    }

    public native static int initEncoder(int w, int h);

    public native static int initDecoder(int w, int h);

    /**
     * Lengths are passed separately from the arrays, so they must not exceed each array's size.
     */
    public native static void iniSPSAndPPS(byte[] sps, int sps_len, byte[] pps, int pps_len);

    public native static void registerAll(int value1, int value2);

    public native static int decode(byte[] data, int w, int h);

    public native static int encode();

    public native static void closeEncoder();

    public native static void closeDecoder();

    public native static void takePicture();

    public native static void startRecord();

    public native static void stopRecord();

    public native static void setSavePath(String videoPath, String picturePath);

    public native static void sendFrameToJNI(byte[] data, int w, int h);

    public native static void receveUdp(String host, int port);

}
