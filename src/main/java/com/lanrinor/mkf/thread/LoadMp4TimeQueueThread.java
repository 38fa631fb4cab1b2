/*
 * Worker that takes video paths from a static queue, reads each file's duration with the adapter's
 * shared MediaMetadataRetriever, stores the mm:ss text in the adapter's durations map keyed by
 * path, and passes it to Mp4GalleryActivity.showMp4Time under the key "time" plus the path. Any
 * failure, such as a file with no duration, is printed and the next path is taken.
 */
package com.lanrinor.mkf.thread;

import android.media.MediaMetadataRetriever;

import com.lanrinor.mkf.common.LogUtil;
import com.lanrinor.mkf.common.Mp4GalleryAdapter;
import com.lanrinor.mkf.view.Mp4GalleryActivity;

import java.util.concurrent.LinkedBlockingQueue;

public class LoadMp4TimeQueueThread extends Thread {
    public static LinkedBlockingQueue<String> outBytesQueue = new LinkedBlockingQueue<>();
    private boolean startThread = true;

    @Override
    public void run() {
        String videoPath;
        while (startThread) {
            try {
                String durationString;
                videoPath = outBytesQueue.take();
                Mp4GalleryAdapter.mediaRetriever.setDataSource(videoPath);
                durationString = Mp4GalleryAdapter.mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                Mp4GalleryAdapter.durations.put(videoPath, getTime(durationString));
                Mp4GalleryActivity.showMp4Time("time" + videoPath, getTime(durationString));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getTime(String durationString) {
        // Duration metadata is in milliseconds and integer division drops the remainder: 125900 ms
        // gives 125 s, minute 2, second 5, text "02:05". A null or non-numeric string throws here,
        // and 100 or more minutes give three digits.
        int duration = Integer.valueOf(durationString) / 1000;
        int minute = duration / 60;
        int second = duration % 60;
        String minuteString;
        String secondString;
        if (minute >= 10) {
            minuteString = String.valueOf(minute);
        } else {
            minuteString = "0" + String.valueOf(minute);
        }
        if (second >= 10) {
            secondString = String.valueOf(second);
        } else {
            secondString = "0" + String.valueOf(second);
        }
        LogUtil.LOGI("time:" + minuteString + ":" +secondString);
        return minuteString + ":" + secondString;
    }

    public void threadClose() {
        startThread = false;
    }
}
