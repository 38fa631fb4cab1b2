/*
 * Builds a centred custom toast once from a layout with a toast_text view, then lets show pick the
 * platform duration and post its own cancel on the main looper, so the toast ends after the
 * requested milliseconds.
 */
package com.lanrinor.mkf.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrinor.mkf.R;

/**
 * A toast drawn from one of the toast layouts (layout_toast, layout_fail_toast), shown for a given
 * time. It can be shown again.
 */
public class ToastUtils {
    private final Toast toast;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ToastUtils(Context context, int layoutRes, String text) {
        View view = LayoutInflater.from(context).inflate(layoutRes, null);
        ((TextView) view.findViewById(R.id.toast_text)).setText(text);
        // The application context keeps the toast from holding on to the caller's context.
        toast = new Toast(context.getApplicationContext());
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    public void show(int ms) {
        // Above 2000 ms the long duration is asked for, else the short one; e.g. show(1500) uses
        // LENGTH_SHORT and the cancel posted below ends it at 1500 ms.
        toast.setDuration(ms > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
        // Drops a cancel still pending from an earlier show, so it cannot cut this showing short.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, ms);
    }
}
