package com.lanrinor.mkf.video.MR100;

/**
 * Callbacks of the preview stream (PreviewJNI). Each NAL unit arrives without its start code;
 * SPS carries the picture size read from it. playResult reports the stream's end: nonzero means
 * it failed or stopped.
 */
public interface PreviewListener {

    void onFrame(byte[] data);

    void onSPSFrame(byte[] data, int width, int height);

    void onPPSFrame(byte[] data);

    void playResult(int result);
}
