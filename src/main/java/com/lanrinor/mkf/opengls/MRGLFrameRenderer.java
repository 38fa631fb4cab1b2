package com.lanrinor.mkf.opengls;

import android.media.MediaCodecInfo;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the MR100 and C06 previews with a GLProgram, as GLFrameRenderer does for
 * the C05. update(buffer, ...) takes one width x height YUV 4:2:0 picture from index 0 of the
 * buffer: COLOR_FormatYUV420Planar is planar (Y, U, V), any other is Y then interleaved UV
 * (NV12). The planes are copied, so the buffer may be reused once update returns, and a redraw is
 * requested.
 */
public class MRGLFrameRenderer implements GLSurfaceView.Renderer {

    private final GLSurfaceView mTargetSurface;
    private final GLProgram prog = new GLProgram(0);
    private int mVideoWidth, mVideoHeight;
    private ByteBuffer y, u, v;
    private boolean hasFrame = false;

    public MRGLFrameRenderer(GLSurfaceView surface) {
        mTargetSurface = surface;
    }

    /**
     * Sets the picture size; the planes are reallocated when it changes.
     */
    public synchronized void update(int width, int height) {
        if (width > 0 && height > 0 && (width != mVideoWidth || height != mVideoHeight)) {
            mVideoWidth = width;
            mVideoHeight = height;
            y = ByteBuffer.allocateDirect(width * height);
            u = ByteBuffer.allocateDirect(width * height / 4);
            v = ByteBuffer.allocateDirect(width * height / 4);
            hasFrame = false;
        }
    }

    public void update(ByteBuffer buffer, int width, int height, int format) {
        synchronized (this) {
            update(width, height);
            int ySize = mVideoWidth * mVideoHeight;
            ByteBuffer frame = buffer.duplicate();
            frame.clear();
            if (ySize == 0 || frame.remaining() < ySize * 3 / 2) {
                return;
            }
            y.clear();
            u.clear();
            v.clear();
            frame.limit(ySize);
            y.put(frame);
            if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                frame.limit(ySize + ySize / 4);
                u.put(frame);
                frame.limit(ySize + ySize / 2);
                v.put(frame);
            } else {
                for (int i = ySize; i + 1 < ySize + ySize / 2; i += 2) {
                    u.put(frame.get(i));
                    v.put(frame.get(i + 1));
                }
            }
            y.position(0);
            u.position(0);
            v.position(0);
            hasFrame = true;
        }
        mTargetSurface.requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // A new surface brings a new GL context, so the program is built for it.
        prog.buildProgram();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        synchronized (this) {
            if (hasFrame) {
                prog.buildTextures(y, u, v, mVideoWidth, mVideoHeight);
                prog.drawFrame();
            }
        }
    }
}
