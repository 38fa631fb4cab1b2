package com.lanrinor.mkf.video.C06;

import com.lanrinor.mkf.utils.APPManager;
import android.media.MediaCodecInfo;
import android.util.Log;

import com.lanrinor.mkf.opengls.C06GLFrameRenderer;
import com.lanrinor.mkf.opengls.C06GLFrameSurface;
import com.lanrinor.mkf.utils.EventMessage;
import com.lanrinor.mkf.video.MR100.NativeDecoder;
import com.lanrinor.mkf.video.MR100.NativeDecoderListener;
import com.lanrinor.mkf.video.MR100.PreviewJNI;
import com.lanrinor.mkf.video.MR100.PreviewListener;
import com.lanrinor.mkf.video.MR100.TakePictureListener;

import java.nio.ByteBuffer;

import org.greenrobot.eventbus.EventBus;

/**
 * Singleton that receives PreviewJNI callbacks and feeds them to the decoder or the renderer.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class C06PreViewManager implements PreviewListener {
    private NativeDecoder decoder;
    private C06GLFrameSurface frameSurface;
    private C06GLFrameRenderer renderer;
    private int width = 0;
    private int height = 0;
    private byte[] spsBuffer = null;
    private byte[] ppsBuffer = null;
    private boolean isUseSoftwareDecodeFrame = false;
    // Fallback parameter sets. They are used with a 1280x720 size until the stream sends its own.
    private static final byte[] SPS = new byte[]{(byte) 0x00, (byte) 0x00, (byte) 0x01, (byte) 0x67, (byte) 0x4d,
            (byte) 0x00, (byte) 0x1f, (byte) 0xe5, (byte) 0x40, (byte) 0x28, (byte) 0x02, (byte) 0xd8, (byte) 0x80};
    private static final byte[] PPS = new byte[]{(byte) 0x00, (byte) 0x00, (byte) 0x01, (byte) 0x68, (byte) 0xee,
            (byte) 0x31, (byte) 0x12};
    // Created eagerly. Also used as the lock by onFrame, startPreview and stopPreview.
    private static final C06PreViewManager ourInstance = new C06PreViewManager();
    // Reads width and height when each frame is decoded, so the latest SPS values apply. As on
    // the software path, a picture is dropped while no renderer is attached (after stopPreview,
    // until setSurface runs again).
    private NativeDecoderListener listener = new NativeDecoderListener() {
        @Override
        public void onDataDecoded(ByteBuffer buffer, int type) {
            C06GLFrameRenderer attached = renderer;
            if (attached != null) {
                attached.update(buffer, width, height, type);
            }
        }
    };

    private volatile boolean isPreviewing = false;

    public static C06PreViewManager getInstance() {
        return ourInstance;
    }

    private C06PreViewManager() {
        if (this.decoder == null) {
            this.decoder = new NativeDecoder();
        }
        // Registers this instance as the one preview listener, replacing any earlier one.
        PreviewJNI.setPreviewListener(this);
    }

    private void setSurfaceVisible(boolean isVisible) {
        EventMessage msg = new EventMessage("C06_MSG_UPDATE_VEDIO");
        msg.put("connect_status", isVisible);
        EventBus.getDefault().post(msg);
    }

    public boolean isPreviewing() {
        return isPreviewing;
    }

    @Override
    public void onFrame(byte[] data) {
        synchronized (ourInstance) {
            // The codec is created lazily on the first frame while previewing, so a frame
            // arriving after stopPreview does not create it again. Parameter sets that arrive
            // after that do not rebuild it until destroyCodec.
            if (isPreviewing && !this.decoder.isCodecCreated()) {
                this.decoder.createCodec(listener,
                        spsBuffer == null ? SPS : spsBuffer,
                        ppsBuffer == null ? PPS : ppsBuffer,
                        spsBuffer == null ? 1280 : width,
                        spsBuffer == null ? 720 : height);
            }

            // Frames that arrive while not previewing are dropped.
            if (isPreviewing) {
                if (isUseSoftwareDecodeFrame) {
                    if (renderer != null) {
                        // Software path: the raw frame is wrapped and passed as planar YUV.
                        // It is skipped if no renderer is attached.
                        ByteBuffer frameBuffer = ByteBuffer.allocate(data.length);
                        frameBuffer.put(data);
                        renderer.update(frameBuffer, width, height, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
                    }
                } else {
                    // prepend the H.264 start code before handing the NAL unit to the decoder
                    byte[] frameBuffer = new byte[data.length + 3];
                    // For example, a 10-byte NAL unit becomes a 13-byte buffer.
                    frameBuffer[0] = (byte) 0x00;
                    frameBuffer[1] = (byte) 0x00;
                    frameBuffer[2] = (byte) 0x01;
                    System.arraycopy(data, 0, frameBuffer, 3, data.length);
                    this.decoder.addData(frameBuffer);
                }
            }
        }
    }

    @Override
    public void onPPSFrame(byte[] data) {
        // The start code is prepended here too, so a 4-byte PPS is stored as 7 bytes.
        this.ppsBuffer = new byte[data.length + 3];
        ppsBuffer[0] = (byte) 0x00;
        ppsBuffer[1] = (byte) 0x00;
        ppsBuffer[2] = (byte) 0x01;
        System.arraycopy(data, 0, this.ppsBuffer, 3, data.length);
        // Receiving a PPS is what shows the video surface. This method takes no lock.
        setSurfaceVisible(true);
    }

    @Override
    public void onSPSFrame(byte[] data, int width, int height) {
        // These dimensions are used for the codec only once spsBuffer is set below.
        this.width = width;
        this.height = height;
        if (renderer != null) {
            renderer.update(width, height);
        }
        // Always selects the decoder path and tells the native side to match.
        isUseSoftwareDecodeFrame = false;
        PreviewJNI.setDecodeFrame(isUseSoftwareDecodeFrame);
        this.spsBuffer = new byte[data.length + 3];
        spsBuffer[0] = (byte) 0x00;
        spsBuffer[1] = (byte) 0x00;
        spsBuffer[2] = (byte) 0x01;
        System.arraycopy(data, 0, this.spsBuffer, 3, data.length);
    }

    @Override
    public void playResult(int result) {
        // Any nonzero result stops the preview.
        if (result != 0) {
            stopPreview();
        }
    }

    // Only the first surface is kept for setAlpha. The renderer follows the surface passed in,
    // which must be non-null.
    public void setSurface(C06GLFrameSurface frameSurface) {
        if (this.frameSurface == null) {
            this.frameSurface = frameSurface;
        }
        if (frameSurface.hasRenderer()) {
            renderer = frameSurface.getRenderer();
        } else {
            if (renderer == null) {
                renderer = new C06GLFrameRenderer(frameSurface);
            }
            frameSurface.setRenderer(renderer);
        }
        // Applies dimensions already known when the surface attaches after the SPS.
        if (width > 0 && height > 0) {
            renderer.update(width, height);
        }
    }

    public void startPreview() {
        synchronized (ourInstance) {
            // Repeated calls do nothing until stopPreview clears the flag.
            if (!isPreviewing) {
                Log.w("startPreview: ", "------startPreview-------");
                isPreviewing = true;
                PreviewJNI.setPreviewListener(this);
                PreviewJNI.init(APPManager.droneHost("192.168.100.1"));
            }
        }
    }

    public void startRecord(String filePath) {
        PreviewJNI.recordStart(filePath);
    }

    // Takes the lock onFrame takes, so the codec is not destroyed while a frame is being fed to
    // it. The surface must already be set, because setAlpha is called on it.
    public void stopPreview() {
        synchronized (ourInstance) {
            if (isPreviewing) {
                isPreviewing = false;
                PreviewJNI.shutDown();
                setSurfaceVisible(false);
                this.decoder.destroyCodec();
                frameSurface.setAlpha(0.0f);
                // Clearing the renderer means setSurface must run again before frames render.
                // Clearing SPS/PPS makes the next codec use the fallback sets.
                renderer = null;
                this.spsBuffer = null;
                this.ppsBuffer = null;
            }
        }
    }

    public void stopRecord() {
        PreviewJNI.recordStop();
    }

    // A null path fails at once on the caller's thread. Otherwise the listener is called from a
    // background thread.
    public void takePicture(final String filePath,
                            final TakePictureListener takePictureListener) {
        if (filePath == null) {
            if (takePictureListener != null) {
                takePictureListener.onFailed();
            }
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls every 100 ms until the native side is no longer busy. An interrupt is only
                // logged, and polling continues.
                while (PreviewJNI.isTakingPicture()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                boolean ret = PreviewJNI.takePicture(filePath);
                if (takePictureListener != null) {
                    if (ret) {
                        takePictureListener.onSuccess();
                    } else {
                        takePictureListener.onFailed();
                    }
                }
            }
        }).start();
    }
}
