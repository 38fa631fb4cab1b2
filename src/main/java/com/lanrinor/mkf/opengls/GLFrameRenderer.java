package com.lanrinor.mkf.opengls;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws YUV frames as three planes. The program, buffers, sizes and target surface are static, so
 * all instances share them. The last constructed renderer sets the surface and screen size.
 */
public class GLFrameRenderer implements GLSurfaceView.Renderer {

    private static GLProgram prog;

    private ISimplePlayer mParentAct;

    private static int mVideoWidth, mVideoHeight;
    private static int mScreenWidth, mScreenHeight;

    public static ByteBuffer y;
    public static ByteBuffer u;
    public static ByteBuffer v;
    private static GLSurfaceView mTargetSurface;

    public static void initDisplay(int w, int h) {
        Utils.LOGD("INIT E");
        // Screen sizes are set only by the constructor, so this branch never runs before prog
        // exists. For example, a 1080x1920 screen gives f1 = 1.78 and 640x480 video gives f2 =
        // 0.75. That falls to the else branch with heightScale = 0.42, which keeps the aspect
        // ratio.
        if (w > 0 && h > 0 && mScreenWidth > 0 && mScreenHeight > 0) {
            float f1 = 1f * mScreenHeight / mScreenWidth;
            float f2 = 1f * h / w;
            if (f1 == f2) {
                prog.setVertices(GLProgram.FULL_SCREEN_VERTICES);
            } else if (f1 < f2) {
                // letterbox horizontally
                float widScale = f1 / f2;
                prog.setVertices(new float[]{-widScale, -1f, widScale, -1f, -widScale, 1f, widScale, 1f});
            } else {
                // letterbox vertically
                float heightScale = f2 / f1;
                prog.setVertices(new float[]{-1f, -heightScale, 1f, -heightScale, -1f, heightScale, 1f, heightScale});
            }
        }
        // Buffers are reallocated when the width or the height differs from the stored size.
        // Chroma planes are a quarter of luma: 640x480 gives 307200 and 76800 bytes.
        if ((w != mVideoWidth || h != mVideoHeight) && w > 0 && h > 0) {
            int yarraySize = w * h;
            int uvarraySize = yarraySize / 4;
            // Uses the class lock, the same one update and onDrawFrame take, so the size and the
            // three planes change together and never during a draw.
            synchronized (GLFrameRenderer.class) {
                mVideoWidth = w;
                mVideoHeight = h;
                y = ByteBuffer.allocate(yarraySize);
                u = ByteBuffer.allocate(uvarraySize);
                v = ByteBuffer.allocate(uvarraySize);
            }
        }
    }

    public GLFrameRenderer(GLSurfaceView surface, int screen_w, int screen_h) {
        if (null == prog) {
            prog = new GLProgram(0);
        }

        mTargetSurface = surface;
        mScreenWidth = screen_w;
        mScreenHeight = screen_h;
    }

    /**
     * Swaps the plane references, then asks for a redraw. This needs a constructed renderer, since
     * only the constructor sets mTargetSurface.
     */
    public static void update(ByteBuffer y1, ByteBuffer u1, ByteBuffer v1) {
        synchronized (GLFrameRenderer.class) {
            GLFrameRenderer.y = y1;
            GLFrameRenderer.u = u1;
            GLFrameRenderer.v = v1;
        }
        mTargetSurface.requestRender();

    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // The class lock, the one update and initDisplay take, so the planes and the size do not
        // change during a draw.
        synchronized (GLFrameRenderer.class) {
            if (y != null) {

                // Rewinds each plane so buildTextures reads it from the start.
                y.position(0);
                u.position(0);
                v.position(0);
                prog.buildTextures(y, u, v, mVideoWidth, mVideoHeight);
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                prog.drawFrame();
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // prog is shared by all renderers, so the program is built once.
        if (!prog.isProgramBuilt()) {
            prog.buildProgram();
        }
    }

    /**
     * Forwards the state only when a player is attached.
     */
    public void updateState(final int state) {
        Utils.LOGD("updateState E = " + state);
        if (mParentAct != null)
            mParentAct.onReceiveState(state);
        Utils.LOGD("updateState X");

    }
}
