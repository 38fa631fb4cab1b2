/*
 * Callback that receives incoming data already converted to a String.
 */
package com.lanrinor.mkf.video.MR100;

public interface OnReceiveDataListener {
    void onReceiveData(String data);
}
