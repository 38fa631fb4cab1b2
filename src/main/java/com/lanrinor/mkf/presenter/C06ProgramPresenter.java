/*
 * Declares the program's two camera actions: photo and video.
 */
package com.lanrinor.mkf.presenter;

public interface C06ProgramPresenter {

    /*
    * 拍照
    * */
    void programTakePhoto();


    /*
    * 录像
    * */
    void programTakeVideo();

}
