/*
 * Callback with no arguments, run when a connection is made.
 */
package com.lanrinor.mkf.video.MR100;

public interface OnConnectedListener {
    void onConnected();
}
