/*
 * GLSurfaceView whose only addition is logging on window attach; the render mode is not changed
 * here, so it stays at GLSurfaceView's default, continuous rendering.
 */
package com.lanrinor.mkf.opengls;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class GLFrameSurface extends GLSurfaceView {

    public GLFrameSurface(Context context) {
        super(context);
    }

    public GLFrameSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        Utils.LOGD("surface onAttachedToWindow()");
        super.onAttachedToWindow();

        Utils.LOGD("surface setRenderMode RENDERMODE_WHEN_DIRTY");

    }
}
