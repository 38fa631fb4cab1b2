package com.lanrinor.mkf.blockly.android.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * An Intent that also carries the activity the editor was opened from.
 */
public class MyIntent extends Intent {
    private Activity mainActivity;

    public MyIntent(Context packageContext, Class<?> cls) {
        super(packageContext, cls);
    }

    public void setMainActivity(Activity mainActivity) {
        this.mainActivity = mainActivity;
    }
}
