/*
 * Callback with no arguments, run when a connection ends.
 */
package com.lanrinor.mkf.video.MR100;

public interface OnDisconnectedListener {
    void onDisconnected();
}
