/*
 * Callback interface with one method receiving the clicked View.
 */
package com.lanrinor.mkf.common;

import android.view.View;

public interface MyCallback {
    public void click(View v);
}
