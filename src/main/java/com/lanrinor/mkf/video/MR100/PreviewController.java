/*
 * Singleton that receives H.264 units from PreviewJNI through PreviewListener callbacks and turns
 * them into rendered frames. onSPSFrame and onPPSFrame store the parameter sets with a start code
 * prepended, along with the picture size. The first frame seen while previewing creates the
 * hardware codec from those sets. Each later frame gets a start code and is queued to the decoder,
 * whose output reaches the renderer through the decoder listener. Codec creation, frame feeding,
 * startPreview and stopPreview all lock ourInstance. setSurface must run before frames can be
 * drawn.
 */
package com.lanrinor.mkf.video.MR100;

import android.media.MediaCodecInfo;

import com.lanrinor.mkf.utils.APPManager;
import com.lanrinor.mkf.opengls.MRGLFrameRenderer;
import com.lanrinor.mkf.opengls.MRGLFrameSurface;
import com.lanrinor.mkf.utils.EventMessage;

import java.nio.ByteBuffer;

import org.greenrobot.eventbus.EventBus;

public class PreviewController implements PreviewListener {
    private NativeDecoder decoder;
    private MRGLFrameSurface frameSurface;
    private MRGLFrameRenderer renderer;
    /**
     * Fallback parameter sets used when nothing has arrived yet; they already begin with the 00 00
     * 01 start code that the callbacks prepend to received data.
     */
    private final byte[] SPS = new byte[]{(byte) 0x00, (byte) 0x00, (byte) 0x01, (byte) 0x67, (byte) 0x4d,
            (byte) 0x00, (byte) 0x1f, (byte) 0xe5, (byte) 0x40, (byte) 0x28, (byte) 0x02, (byte) 0xd8, (byte) 0x80};
    private final byte[] PPS = new byte[]{(byte) 0x00, (byte) 0x00, (byte) 0x01, (byte) 0x68, (byte) 0xee,
            (byte) 0x31, (byte) 0x12};
    /**
     * Size from the latest SPS, 0 until one arrives; setSurface only resizes the renderer when
     * both are positive.
     */
    private int width = 0;
    private int height = 0;
    /**
     * Received parameter sets including the start code, or null; when not null they replace SPS
     * and PPS in createCodec.
     */
    private byte[] spsBuffer = null;
    private byte[] ppsBuffer = null;
    /**
     * When true, onFrame hands raw frames straight to the renderer instead of the decoder;
     * onSPSFrame resets it to false.
     */
    private boolean isUseSoftwareDecodeFrame = false;

    private byte[] datas = "453".getBytes();

    /**
     * Built eagerly when the class loads, and also used as the lock object.
     */
    private static final PreviewController ourInstance = new PreviewController();
    /**
     * Reads width and height at decode time, so a size from a newer SPS applies to frames decoded
     * after it.
     */
    private NativeDecoderListener listener = new NativeDecoderListener() {
        @Override
        public void onDataDecoded(ByteBuffer buffer, int type) {
            renderer.update(buffer, width, height, type);
        }
    };

    /**
     * Volatile so isPreviewing() on any thread sees the change made under the lock.
     */
    private volatile boolean isPreviewing = false;

    public static PreviewController getInstance() {
        return ourInstance;
    }

    /**
     * Registers with PreviewJNI here, and startPreview registers again, so callbacks come back to
     * this instance even if another listener was set in between.
     */
    private PreviewController() {
        if (this.decoder == null) {
            this.decoder = new NativeDecoder();
        }
        PreviewJNI.setPreviewListener(this);
    }

    private void setSurfaceVisible(boolean isVisible) {
        EventMessage msg = new EventMessage("MR100_MSG_UPDATE_VEDIO");
        msg.put("connect_status", isVisible);
        EventBus.getDefault().post(msg);
    }

    public boolean isPreviewing() {
        return isPreviewing;
    }

    @Override
    public void onFrame(byte[] data) {
        this.datas = data;
        synchronized (ourInstance) {
            // Lazy creation on the first frame while previewing, so a frame arriving after
            // stopPreview does not create it again. Later SPS/PPS do not rebuild the codec until
            // destroyCodec.
            if (isPreviewing && !this.decoder.isCodecCreated()) {
                // For example, if an SPS for 640x480 has arrived but no PPS yet, the codec gets
                // the received SPS, the default PPS and 640x480; if no SPS has arrived it gets
                // 1280x720.
                this.decoder.createCodec(listener,
                        spsBuffer == null ? SPS : spsBuffer,
                        ppsBuffer == null ? PPS : ppsBuffer,
                        spsBuffer == null ? 1280 : width,
                        spsBuffer == null ? 720 : height);
            }

            if (isPreviewing) {
                if (isUseSoftwareDecodeFrame) {
                    if (renderer != null) {
                        // Software path: the raw frame is passed as planar YUV if a renderer is
                        // attached.
                        ByteBuffer frameBuffer = ByteBuffer.allocate(data.length);
                        frameBuffer.put(data);
                        renderer.update(frameBuffer, width, height, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
                    }
                } else {
                    // prepend the H.264 start code before handing the NAL unit to the decoder
                    byte[] frameBuffer = new byte[data.length + 3];
                    frameBuffer[0] = (byte) 0x00;
                    frameBuffer[1] = (byte) 0x00;
                    frameBuffer[2] = (byte) 0x01;
                    // The unit is shifted past the three prefix bytes, so a 100-byte unit becomes
                    // a 103-byte buffer.
                    System.arraycopy(data, 0, frameBuffer, 3, data.length);
                    this.decoder.addData(frameBuffer);
                }
            }
        }
    }

    @Override
    public void onPPSFrame(byte[] data) {
        this.ppsBuffer = new byte[data.length + 3];
        ppsBuffer[0] = (byte) 0x00;
        ppsBuffer[1] = (byte) 0x00;
        ppsBuffer[2] = (byte) 0x01;
        System.arraycopy(data, 0, this.ppsBuffer, 3, data.length);
        // Posts a visible event for every PPS received, including repeated ones.
        setSurfaceVisible(true);
    }

    @Override
    public void onSPSFrame(byte[] data, int width, int height) {
        this.width = width;
        this.height = height;
        // The renderer is resized at once if attached; otherwise setSurface applies the stored
        // size later.
        if (renderer != null) {
            renderer.update(width, height);
        }
        isUseSoftwareDecodeFrame = false;
        PreviewJNI.setDecodeFrame(isUseSoftwareDecodeFrame);
        PreviewJNI.setgestureFrame(!isUseSoftwareDecodeFrame);
        // A new SPS only takes effect in a codec created after the next destroyCodec.
        this.spsBuffer = new byte[data.length + 3];
        spsBuffer[0] = (byte) 0x00;
        spsBuffer[1] = (byte) 0x00;
        spsBuffer[2] = (byte) 0x01;
        System.arraycopy(data, 0, this.spsBuffer, 3, data.length);
    }

    @Override
    public void playResult(int result) {
        // Any nonzero result stops the preview; 0 leaves it running.
        if (result != 0) {
            stopPreview();
        }
    }

    /**
     * Only the first surface given is kept, but the renderer is refreshed on each call. The
     * renderer is taken from the surface if it has one; otherwise a new one is created and
     * attached. The argument must not be null.
     */
    public void setSurface(MRGLFrameSurface frameSurface) {
        if (this.frameSurface == null) {
            this.frameSurface = frameSurface;
        }
        if (frameSurface.hasRenderer()) {
            renderer = frameSurface.getRenderer();
        } else {
            renderer = new MRGLFrameRenderer(frameSurface);
            frameSurface.setRenderer(renderer);
        }
        if (width > 0 && height > 0) {
            renderer.update(width, height);
        }
    }

    /**
     * Repeated calls while already previewing do nothing. init receives the host returned by
     * APPManager.droneHost.
     */
    public void startPreview() {
        synchronized (ourInstance) {
            if (!isPreviewing) {
                isPreviewing = true;
                PreviewJNI.setPreviewListener(this);
                PreviewJNI.init(APPManager.droneHost("192.168.100.1"));
            }
        }
    }

    public void startRecord(String filePath) {
        PreviewJNI.recordStart(filePath);
    }

    /**
     * The renderer, the surface and the SPS/PPS are kept, so a restart reuses the last parameter
     * sets. No visibility event is posted. Takes the lock onFrame takes, so the codec is not
     * destroyed while a frame is being fed to it.
     */
    public void stopPreview() {
        synchronized (ourInstance) {
            if (isPreviewing) {
                isPreviewing = false;
                PreviewJNI.shutDown();
                this.decoder.destroyCodec();
            }
        }
    }

    public void stopRecord() {
        PreviewJNI.recordStop();
    }

    /**
     * A null path fails on the caller's thread. Otherwise a new thread polls every 300 ms until no
     * capture is in progress, then captures and reports the result. An interrupt is printed and
     * polling continues.
     */
    public void takePicture(final String filePath, final TakePictureListener takePictureListener) {
        if (filePath == null) {
            if (takePictureListener != null) {
                takePictureListener.onFailed();
            }
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                while (PreviewJNI.isTakingPicture()) {
                    try {
                        Thread.sleep(300);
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
