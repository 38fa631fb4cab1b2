package com.lanrinor.mkf.common;

import android.view.MotionEvent;
import android.view.View;

/**
 * Tracks whether the finger is lifted and runs the callback on release (or a cancelled gesture).
 */
public class JoyControlTouchListener implements View.OnTouchListener {
    public boolean up = true;
    private UpProcesser upProcesser;

    public JoyControlTouchListener(UpProcesser upProcesser) {
        this.upProcesser = upProcesser;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                up = false;
                break;
            // ACTION_UP, or ACTION_CANCEL when a parent takes the gesture, sets up back to true and
            // runs the callback.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                up = true;
                if (upProcesser != null) {
                    LogUtil.LOGI("执行upProcesser");
                    upProcesser.process();
                }
                break;
            default:
                break;
        }
        // Returning false leaves the event to the view, which must consume ACTION_DOWN for the
        // later ACTION_UP to arrive here.
        return false;
    }

    public interface UpProcesser {
        void process();
    }
}
