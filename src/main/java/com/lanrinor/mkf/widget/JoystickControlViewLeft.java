package com.lanrinor.mkf.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The C05 left stick. leftUp tells C05PresenterImpl's listener whether the finger has just been
 * lifted, so it can put the left stick's channels back to centre.
 */
public class JoystickControlViewLeft extends JoystickControlView {

    /**
     * Static, so it is shared by every instance; it is true while no finger is on this stick. It
     * is set before the listener is called.
     */
    public static boolean leftUp = true;

    public JoystickControlViewLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A cancelled gesture (a parent took the touch) ends like a lifted finger.
        leftUp = event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL;
        return super.onTouchEvent(event);
    }
}
