package com.lanrinor.mkf.video.MR100;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import com.lanrinor.mkf.widget.Constants;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * H.264 decoder on MediaCodec (Constants.MIME_TYPE, no output surface). createCodec configures it
 * with the stream's SPS and PPS (start codes included) and picture size; addData queues one NAL
 * unit with its start code. Each decoded picture goes to the listener on the decoder's own output
 * thread as a tightly packed width x height YUV 4:2:0 buffer, positioned at 0, with the codec's
 * colour format: COLOR_FormatYUV420Planar (Y, U, V) or, for any other format, Y then interleaved UV. The
 * buffer is only valid during the call.
 */
public class NativeDecoder {
    private static final String TAG = "NativeDecoder";
    private static final long TIMEOUT_US = 10000;

    private MediaCodec codec;
    /** The thread draining the current codec; a drain loop ends once it is no longer this one. */
    private volatile Thread outputThread;
    private NativeDecoderListener listener;
    private int width;
    private int height;

    public synchronized boolean isCodecCreated() {
        return codec != null;
    }

    public synchronized void createCodec(NativeDecoderListener listener, byte[] sps, byte[] pps, int width, int height) {
        if (codec != null) {
            return;
        }
        this.listener = listener;
        this.width = width;
        this.height = height;
        MediaCodec created = null;
        try {
            MediaFormat format = MediaFormat.createVideoFormat(Constants.MIME_TYPE, width, height);
            format.setByteBuffer("csd-0", ByteBuffer.wrap(sps));
            format.setByteBuffer("csd-1", ByteBuffer.wrap(pps));
            created = MediaCodec.createDecoderByType(Constants.MIME_TYPE);
            created.configure(format, null, null, 0);
            created.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "createCodec failed", e);
            if (created != null) {
                created.release();
            }
            return;
        }
        codec = created;
        final MediaCodec decoding = created;
        outputThread = new Thread(new Runnable() {
            @Override
            public void run() {
                drain(decoding);
            }
        }, TAG);
        outputThread.start();
    }

    /**
     * Dropped when the codec has no free input buffer within 10 ms.
     */
    public synchronized void addData(byte[] data) {
        if (codec == null) {
            return;
        }
        try {
            int index = codec.dequeueInputBuffer(TIMEOUT_US);
            if (index >= 0) {
                ByteBuffer input = codec.getInputBuffer(index);
                input.clear();
                input.put(data);
                codec.queueInputBuffer(index, 0, data.length, System.nanoTime() / 1000, 0);
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "addData failed", e);
        }
    }

    public void destroyCodec() {
        MediaCodec stopping;
        Thread draining;
        synchronized (this) {
            stopping = codec;
            draining = outputThread;
            codec = null;
            outputThread = null;
        }
        if (stopping == null) {
            return;
        }
        try {
            draining.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            stopping.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        stopping.release();
    }

    private void drain(MediaCodec decoding) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
        int stride = width;
        int sliceHeight = height;
        while (outputThread == Thread.currentThread()) {
            int index;
            try {
                index = decoding.dequeueOutputBuffer(info, TIMEOUT_US);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat format = decoding.getOutputFormat();
                    colorFormat = getInt(format, MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
                    stride = Math.max(getInt(format, "stride", width), width);
                    sliceHeight = Math.max(getInt(format, "slice-height", height), height);
                } else if (index >= 0) {
                    ByteBuffer output = decoding.getOutputBuffer(index);
                    if (output != null && info.size > 0) {
                        output.position(info.offset);
                        output.limit(info.offset + info.size);
                        listener.onDataDecoded(pack(output.slice(), colorFormat, stride, sliceHeight), colorFormat);
                    }
                    decoding.releaseOutputBuffer(index, false);
                }
            } catch (IllegalStateException e) {
                // The codec was stopped under this thread.
                return;
            }
        }
    }

    private static int getInt(MediaFormat format, String key, int fallback) {
        return format.containsKey(key) ? format.getInteger(key) : fallback;
    }

    /**
     * Drops the row and plane padding a codec may add (stride wider than the picture, slice height
     * taller), so the planes follow each other at width x height.
     */
    private ByteBuffer pack(ByteBuffer frame, int colorFormat, int stride, int sliceHeight) {
        if (stride == width && sliceHeight == height) {
            return frame;
        }
        ByteBuffer packed = ByteBuffer.allocate(width * height * 3 / 2);
        int chroma = stride * sliceHeight;
        for (int row = 0; row < height; row++) {
            copyRow(frame, row * stride, packed, width);
        }
        if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
            int chromaStride = stride / 2;
            int vStart = chroma + chromaStride * (sliceHeight / 2);
            for (int row = 0; row < height / 2; row++) {
                copyRow(frame, chroma + row * chromaStride, packed, width / 2);
            }
            for (int row = 0; row < height / 2; row++) {
                copyRow(frame, vStart + row * chromaStride, packed, width / 2);
            }
        } else {
            for (int row = 0; row < height / 2; row++) {
                copyRow(frame, chroma + row * stride, packed, width);
            }
        }
        packed.flip();
        return packed;
    }

    private static void copyRow(ByteBuffer from, int start, ByteBuffer to, int length) {
        if (start + length > from.limit()) {
            return;
        }
        ByteBuffer row = from.duplicate();
        row.position(start);
        row.limit(start + length);
        to.put(row);
    }
}
