package com.lanrinor.mkf.video.MR100;

/**
 * Result of a picture taken from the preview. Called on a worker thread.
 */
public interface TakePictureListener {

    void onSuccess();

    void onFailed();
}
