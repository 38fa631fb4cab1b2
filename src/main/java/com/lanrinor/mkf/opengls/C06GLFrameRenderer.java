package com.lanrinor.mkf.opengls;

import android.opengl.GLSurfaceView;

/**
 * Draws the C06 preview on its C06GLFrameSurface, as MRGLFrameRenderer does for the MR100.
 */
public class C06GLFrameRenderer extends MRGLFrameRenderer {

    public C06GLFrameRenderer(GLSurfaceView surface) {
        super(surface);
    }
}
