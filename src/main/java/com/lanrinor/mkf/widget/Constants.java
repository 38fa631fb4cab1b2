/*
 * Shared constants: a 1280×720 H.264 MediaFormat built once when the class loads, a background
 * alpha and a firmware label string.
 */
package com.lanrinor.mkf.widget;

import android.media.MediaFormat;

public class Constants {
    public static final int WIDTH = 1280;                       // 720p
    public static final int HEIGHT = 720;

    public static final String MIME_TYPE = "video/avc";         // H.264 Advanced Video
    // format: mimeType, width, height
    public static final MediaFormat Media_Format = MediaFormat
            .createVideoFormat(Constants.MIME_TYPE,
                    Constants.WIDTH, Constants.HEIGHT);
    /**
     * Alpha on the 0–255 scale, so 125 is roughly half opaque.
     */
    public static final int BG_ALPHA = 125;

    public static final String VERSION = "FirmWare";
}
