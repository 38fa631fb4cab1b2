/*
 * Carries out the program's photo and video commands through the C06PreViewManager singleton,
 * acting only while it reports a preview. Each command creates its output folder under external
 * storage if needed and names the file from TimeUtil.getSystemTime. Video is a toggle: isRecording
 * decides whether a call starts or stops recording.
 */
package com.lanrinor.mkf.presenter;

import android.os.Environment;

import com.lanrinor.mkf.utils.TimeUtil;
import com.lanrinor.mkf.video.C06.C06PreViewManager;
import com.lanrinor.mkf.video.MR100.TakePictureListener;

import java.io.File;

public class C06ProgramPresenterImpl implements C06ProgramPresenter {

    /**
     * Photos and videos go to separate folders under LiteBee/C06 in external storage.
     */
    private final String mediaPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LiteBee/C06/picture";
    private final String mediaMp4Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LiteBee/C06/mp4";

    /**
     * Changes only while previewing, so a call without a preview neither starts nor stops
     * recording and leaves the flag as it was.
     */
    private boolean isRecording = false;

    public C06ProgramPresenterImpl() {
    }

    @Override
    public void programTakePhoto() {
        if (C06PreViewManager.getInstance().isPreviewing()) {
            File file = new File(mediaPath);
            if (!file.exists()) {
                // mkdirs also creates any missing parent folders.
                file.mkdirs();
            }
            String path = mediaPath + "/" + TimeUtil.getSystemTime() + ".jpg";//设置图片路径
            // Both callbacks are empty, so the capture's outcome is not reported back.
            C06PreViewManager.getInstance().takePicture(path, new TakePictureListener() {
                @Override
                public void onSuccess() {  //拍照完成后，会回调此方法
                }

                @Override
                public void onFailed() {
                }
            });

        }
    }


    @Override
    public void programTakeVideo() {
        if (C06PreViewManager.getInstance().isPreviewing()) {
            if (!isRecording) //没有录制
            {
                File file = new File(mediaMp4Path);
                if (!file.exists()) {
                    file.mkdirs();
                }
                String path = mediaMp4Path + "/" + TimeUtil.getSystemTime() + ".mp4";
                C06PreViewManager.getInstance().startRecord(path);   //开启录制
                isRecording = true;
            } else {
                isRecording = false;
                C06PreViewManager.getInstance().stopRecord();    //停止录制
            }
        }
    }

}
