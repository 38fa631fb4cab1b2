/*
 * Static pass-through to GLFrameRenderer that sets the display size and pushes separate Y, U and V
 * plane buffers. destory resets the shared index and show fields to 0 and false.
 */
package com.lanrinor.mkf.video;

import com.lanrinor.mkf.opengls.GLFrameRenderer;

import java.nio.ByteBuffer;

public class VideoHandler {

    public static int index = 0;

    public static boolean show = false;


    //初始化显示的view
    public static void initDisplay(int w, int h) {

        GLFrameRenderer.initDisplay(w, h);
    }

    public static void update(ByteBuffer yBuf, ByteBuffer uBuf, ByteBuffer vBuf) {
        GLFrameRenderer.update(yBuf, uBuf, vBuf);
    }

    public static void destory() {
        index = 0;
        show = false;
    }
}
