package com.lanrinor.mkf.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The C01 left stick (yaw/throttle). Release is tracked by C01Activity's JoyControlTouchListener,
 * so it is a plain JoystickControlView.
 */
public class C01JoystickControlViewLeft extends JoystickControlView {

    public C01JoystickControlViewLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
