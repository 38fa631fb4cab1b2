/*
 * Callback receiving each decoded buffer together with its colour-format code.
 */
package com.lanrinor.mkf.video.MR100;

import java.nio.ByteBuffer;

public interface NativeDecoderListener {
    void onDataDecoded(ByteBuffer buffer, final int FrameFormat);
}
