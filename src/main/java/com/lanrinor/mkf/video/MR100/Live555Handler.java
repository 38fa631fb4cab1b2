/*
 * Static bridge between native streaming code and a single PreviewListener. The onJni* callbacks
 * and playResult forward frames, parameter sets with their size, and a result code to whichever
 * listener was set last. The native methods start and stop the stream, recording and picture
 * capture. A listener must be set before native code calls any callback, since each callback calls
 * it directly.
 */
package com.lanrinor.mkf.video.MR100;

public class Live555Handler {

    private static PreviewListener previewListener;

    public static void setPreviewListener(PreviewListener previewListener) {
        Live555Handler.previewListener = previewListener;
    }

    public static void onJniFrame(byte[] data) {
        previewListener.onFrame(data);
    }

    public static void onJniSPSFrame(byte[] data, int width, int height) {
        previewListener.onSPSFrame(data, width, height);
    }

    public static void onJniPPSFrame(byte[] data) {
        previewListener.onPPSFrame(data);
    }

    public static void playResult(int result) {
        previewListener.playResult(result);
    }

    public static native void init();

    public static native boolean recordStart(String pathName);

    public static native void recordStop();

    public static native boolean recording();

    public static native void shutDown();

    public static native int takePictrue(String filePath);

    public static native void stopTakePictrue();

}
