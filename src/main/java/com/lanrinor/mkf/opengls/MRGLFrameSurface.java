/*
 * Shows the MR100 and C06 preview: setRenderer puts an MRGLFrameRenderer on a GLES 2 context, and
 * once the view is attached it redraws only when the renderer's update asks for a render.
 */
package com.lanrinor.mkf.opengls;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class MRGLFrameSurface extends GLSurfaceView {

    private MRGLFrameRenderer renderer;

    public MRGLFrameSurface(Context context){
        super(context);
    }

    public MRGLFrameSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MRGLFrameRenderer getRenderer(){
        return renderer;
    }

    public boolean hasRenderer(){
        return renderer != null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Frames are drawn only on requestRender, which MRGLFrameRenderer.update calls once per
        // picture; setRenderer must already have run by the time the view is attached.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setRenderer(MRGLFrameRenderer renderer) {
        this.renderer = renderer;
        // The client version must be set before super.setRenderer so the context supports
        // GLProgram's GLES 2.0 shaders.
        super.setEGLContextClientVersion(2);
        super.setRenderer(renderer);
    }
}
