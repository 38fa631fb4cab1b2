// A stand-in for PreviewJNI, the binding to the drones' native live-preview library, which is not
// in the project and which no registry here serves. It does the library's work in Java.
//
// Video transport (the native library's own is not in the code, so this one is chosen): the
// drone serves its camera on TCP port VIDEO_PORT (7070) of the host given to init, and sends a
// raw H.264 Annex-B byte stream (NAL units each behind a 00 00 01 or 00 00 00 01 start code) as
// soon as a client connects; nothing is sent to it.
//
// init reads that stream on its own thread and splits it into NAL units, handed to the listener
// without start codes: SPS through onSPSFrame with the picture size read from it, PPS through
// onPPSFrame, every other unit through onFrame. A stream that cannot be opened, or ends, is
// reported with playResult(-1); shutDown ends it without a report. The slices are also gathered
// into pictures: recordStart/recordStop write them with the SPS/PPS to an MP4 file (MediaMuxer),
// and takePicture decodes the pictures since the last key frame (MediaCodec) and writes the last
// one as a JPEG. setDecodeFrame/setgestureFrame only record the choice: the callers always ask
// for NAL units (not decoded frames) and nothing reads gesture frames.
package com.lanrinor.mkf.video.MR100;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PreviewJNI {
    public static final int VIDEO_PORT = 7070;
    private static final String TAG = "PreviewJNI";
    private static final String MIME = "video/avc";
    private static final int CONNECT_TIMEOUT = 3000;
    private static final long TIMEOUT_US = 10000;
    private static final int MAX_GOP_BYTES = 16 * 1024 * 1024;
    private static final byte[] START_CODE = {0, 0, 0, 1};

    private static volatile PreviewListener previewListener;
    private static volatile boolean decodeFrame = false;
    private static volatile boolean gestureFrame = false;
    private static volatile boolean takingPicture = false;

    // The rest is guarded by PreviewJNI.class.
    private static Thread reader;
    private static Socket socket;
    private static byte[] sps;
    private static byte[] pps;
    private static int width;
    private static int height;
    // Pictures (Annex-B, 4-byte start codes) from the last key picture on.
    private static final List<byte[]> gop = new ArrayList<>();
    private static int gopBytes = 0;
    // The picture being gathered from its slices.
    private static final ByteArrayOutputStream picture = new ByteArrayOutputStream();
    private static boolean pictureIsKey = false;
    private static long pictureTimeUs = 0;
    private static String recordPath;
    private static MediaMuxer muxer;
    private static int track = -1;
    private static long recordStartUs = 0;

    public static void setPreviewListener(PreviewListener listener) {
        previewListener = listener;
    }

    public static void setDecodeFrame(boolean decode) {
        decodeFrame = decode;
    }

    public static void setgestureFrame(boolean gesture) {
        gestureFrame = gesture;
    }

    public static synchronized void init(final String host) {
        closeStream();
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                readStream(host);
            }
        }, TAG);
        reader.start();
    }

    public static synchronized void shutDown() {
        closeStream();
    }

    private static void closeStream() {
        reader = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket = null;
        }
        picture.reset();
    }

    private static void readStream(String host) {
        Socket s = new Socket();
        synchronized (PreviewJNI.class) {
            if (reader != Thread.currentThread()) {
                return;
            }
            socket = s;
        }
        try {
            s.connect(new InetSocketAddress(host, VIDEO_PORT), CONNECT_TIMEOUT);
            PreviewListener listener = previewListener;
            if (listener != null && isCurrent()) {
                listener.playResult(0);
            }
            InputStream in = s.getInputStream();
            byte[] chunk = new byte[64 * 1024];
            byte[] data = new byte[256 * 1024];
            int len = 0;
            int scan = 0;
            int nalStart = -1;
            int n;
            while ((n = in.read(chunk)) > 0 && isCurrent()) {
                if (len + n > data.length) {
                    data = Arrays.copyOf(data, Math.max(data.length * 2, len + n));
                }
                System.arraycopy(chunk, 0, data, len, n);
                len += n;
                int i = scan;
                while (i + 3 <= len) {
                    if (data[i] == 0 && data[i + 1] == 0 && data[i + 2] == 1) {
                        if (nalStart >= 0) {
                            emit(data, nalStart, i);
                        }
                        nalStart = i + 3;
                        i += 3;
                    } else {
                        i++;
                    }
                }
                scan = i;
                // Keep only the unit being read (or, before the first start code, the last two
                // bytes, which may begin one).
                int cut = nalStart >= 0 ? nalStart : Math.max(0, len - 2);
                if (cut > 0) {
                    System.arraycopy(data, cut, data, 0, len - cut);
                    len -= cut;
                    scan -= cut;
                    if (nalStart >= 0) {
                        nalStart = 0;
                    }
                }
            }
            if (nalStart >= 0 && isCurrent()) {
                emit(data, nalStart, len);
            }
        } catch (IOException e) {
            Log.w(TAG, "video stream: " + e);
        } finally {
            try {
                s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        PreviewListener listener = previewListener;
        if (listener != null && isCurrent()) {
            listener.playResult(-1);
        }
    }

    private static synchronized boolean isCurrent() {
        return reader == Thread.currentThread();
    }

    /**
     * One NAL unit, data[start..end), less the zero bytes before the next start code.
     */
    private static void emit(byte[] data, int start, int end) {
        while (end > start && data[end - 1] == 0) {
            end--;
        }
        if (end == start) {
            return;
        }
        byte[] nal = Arrays.copyOfRange(data, start, end);
        int type = nal[0] & 0x1f;
        PreviewListener listener = previewListener;
        if (type == 7) {
            int[] size = SpsReader.size(nal);
            synchronized (PreviewJNI.class) {
                sps = nal;
                width = size[0];
                height = size[1];
            }
            if (listener != null) {
                listener.onSPSFrame(nal, size[0], size[1]);
            }
        } else if (type == 8) {
            synchronized (PreviewJNI.class) {
                pps = nal;
            }
            if (listener != null) {
                listener.onPPSFrame(nal);
            }
        } else {
            if (listener != null) {
                listener.onFrame(nal);
            }
            if (type == 1 || type == 5) {
                addSlice(nal, type == 5);
            }
        }
    }

    /**
     * A slice whose first_mb_in_slice is 0 (first bit after the header set) starts a new picture,
     * which closes the one gathered so far.
     */
    private static synchronized void addSlice(byte[] nal, boolean key) {
        boolean firstSlice = nal.length > 1 && (nal[1] & 0x80) != 0;
        if (firstSlice && picture.size() > 0) {
            endPicture();
        }
        if (picture.size() == 0) {
            pictureIsKey = false;
            pictureTimeUs = System.nanoTime() / 1000;
        }
        pictureIsKey |= key;
        picture.write(START_CODE, 0, START_CODE.length);
        picture.write(nal, 0, nal.length);
    }

    private static void endPicture() {
        byte[] frame = picture.toByteArray();
        picture.reset();
        if (pictureIsKey) {
            gop.clear();
            gopBytes = 0;
        }
        if (!gop.isEmpty() || pictureIsKey) {
            if (gopBytes + frame.length <= MAX_GOP_BYTES) {
                gop.add(frame);
                gopBytes += frame.length;
            }
        }
        writeSample(frame);
    }

    private static MediaFormat format(byte[] sps, byte[] pps, int width, int height) {
        MediaFormat format = MediaFormat.createVideoFormat(MIME, width, height);
        format.setByteBuffer("csd-0", ByteBuffer.wrap(withStartCode(sps)));
        format.setByteBuffer("csd-1", ByteBuffer.wrap(withStartCode(pps)));
        return format;
    }

    private static byte[] withStartCode(byte[] nal) {
        byte[] out = new byte[nal.length + START_CODE.length];
        System.arraycopy(START_CODE, 0, out, 0, START_CODE.length);
        System.arraycopy(nal, 0, out, START_CODE.length, nal.length);
        return out;
    }

    /**
     * The file is opened at once; the track starts at the first key picture after the SPS and
     * PPS are known.
     */
    public static synchronized void recordStart(String path) {
        recordStop();
        try {
            muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            recordPath = path;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "recordStart " + path, e);
            muxer = null;
        }
    }

    private static void writeSample(byte[] frame) {
        if (muxer == null) {
            return;
        }
        try {
            if (track < 0) {
                if (!pictureIsKey || sps == null || pps == null) {
                    return;
                }
                track = muxer.addTrack(format(sps, pps, width, height));
                muxer.start();
                recordStartUs = pictureTimeUs;
            }
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            info.set(0, frame.length, pictureTimeUs - recordStartUs,
                    pictureIsKey ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
            muxer.writeSampleData(track, ByteBuffer.wrap(frame), info);
        } catch (RuntimeException e) {
            Log.e(TAG, "recording " + recordPath, e);
        }
    }

    public static synchronized void recordStop() {
        if (muxer == null) {
            return;
        }
        try {
            if (track >= 0) {
                muxer.stop();
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "recordStop " + recordPath, e);
        }
        muxer.release();
        muxer = null;
        track = -1;
        recordPath = null;
    }

    public static boolean isTakingPicture() {
        return takingPicture;
    }

    /**
     * Decodes the pictures from the last key picture to the latest and writes the last one to
     * path as a JPEG. False when no picture has arrived yet or decoding fails.
     */
    public static boolean takePicture(String path) {
        byte[] s;
        byte[] p;
        List<byte[]> frames;
        int w;
        int h;
        synchronized (PreviewJNI.class) {
            if (sps == null || pps == null || gop.isEmpty() || width <= 0 || height <= 0) {
                return false;
            }
            s = sps;
            p = pps;
            frames = new ArrayList<>(gop);
            w = width;
            h = height;
        }
        takingPicture = true;
        try {
            int[] argb = decodeLast(format(s, p, w, h), frames, w, h);
            if (argb == null) {
                return false;
            }
            Bitmap bitmap = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(path)) {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "takePicture " + path, e);
            return false;
        } finally {
            takingPicture = false;
        }
    }

    private static int[] decodeLast(MediaFormat format, List<byte[]> frames, int w, int h) throws IOException {
        MediaCodec codec = MediaCodec.createDecoderByType(MIME);
        try {
            codec.configure(format, null, null, 0);
            codec.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            byte[] last = null;
            int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
            int stride = w;
            int sliceHeight = h;
            int fed = 0;
            boolean inputDone = false;
            long deadline = System.currentTimeMillis() + 5000;
            while (System.currentTimeMillis() < deadline) {
                if (!inputDone) {
                    int in = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (in >= 0) {
                        if (fed < frames.size()) {
                            byte[] frame = frames.get(fed);
                            ByteBuffer buffer = codec.getInputBuffer(in);
                            buffer.clear();
                            buffer.put(frame);
                            codec.queueInputBuffer(in, 0, frame.length, fed * 33333L, 0);
                            fed++;
                        } else {
                            codec.queueInputBuffer(in, 0, 0, fed * 33333L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        }
                    }
                }
                int out = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat outFormat = codec.getOutputFormat();
                    colorFormat = getInt(outFormat, MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
                    stride = Math.max(getInt(outFormat, "stride", w), w);
                    sliceHeight = Math.max(getInt(outFormat, "slice-height", h), h);
                } else if (out >= 0) {
                    if (info.size > 0) {
                        ByteBuffer buffer = codec.getOutputBuffer(out);
                        buffer.position(info.offset);
                        buffer.limit(info.offset + info.size);
                        last = new byte[info.size];
                        buffer.get(last);
                    }
                    codec.releaseOutputBuffer(out, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
            return last == null ? null : toArgb(last, colorFormat, w, h, stride, sliceHeight);
        } finally {
            try {
                codec.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            codec.release();
        }
    }

    private static int getInt(MediaFormat format, String key, int fallback) {
        return format.containsKey(key) ? format.getInteger(key) : fallback;
    }

    /**
     * YUV 4:2:0 to ARGB (BT.601, as GLProgram draws it). COLOR_FormatYUV420Planar is planar (Y, U, V), any other
     * is Y then interleaved UV. Null when the picture is shorter than its size needs.
     */
    private static int[] toArgb(byte[] yuv, int colorFormat, int w, int h, int stride, int sliceHeight) {
        boolean planar = colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
        int chroma = stride * sliceHeight;
        int chromaStride = planar ? stride / 2 : stride;
        int vStart = chroma + (stride / 2) * (sliceHeight / 2);
        int need = planar ? vStart + ((h - 1) / 2) * chromaStride + (w - 1) / 2 + 1
                : chroma + ((h - 1) / 2) * chromaStride + ((w - 1) / 2) * 2 + 2;
        if (yuv.length < need) {
            return null;
        }
        int[] argb = new int[w * h];
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                float y = yuv[row * stride + col] & 0xff;
                int u;
                int v;
                if (planar) {
                    u = yuv[chroma + (row / 2) * chromaStride + col / 2] & 0xff;
                    v = yuv[vStart + (row / 2) * chromaStride + col / 2] & 0xff;
                } else {
                    int i = chroma + (row / 2) * chromaStride + (col / 2) * 2;
                    u = yuv[i] & 0xff;
                    v = yuv[i + 1] & 0xff;
                }
                int r = clamp(y + 1.402f * (v - 128));
                int g = clamp(y - 0.344f * (u - 128) - 0.714f * (v - 128));
                int b = clamp(y + 1.772f * (u - 128));
                argb[row * w + col] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return argb;
    }

    private static int clamp(float value) {
        return value < 0 ? 0 : value > 255 ? 255 : (int) value;
    }

    /**
     * Reads the picture size from an SPS (H.264 7.3.2.1.1), cropping applied.
     */
    static class SpsReader {
        private final byte[] rbsp;
        private int bit = 0;

        private SpsReader(byte[] nal) {
            // Drop the emulation-prevention bytes (00 00 03 -> 00 00).
            byte[] out = new byte[nal.length];
            int n = 0;
            int zeros = 0;
            for (int i = 1; i < nal.length; i++) {
                if (zeros >= 2 && nal[i] == 3) {
                    zeros = 0;
                    continue;
                }
                zeros = nal[i] == 0 ? zeros + 1 : 0;
                out[n++] = nal[i];
            }
            rbsp = Arrays.copyOf(out, n);
        }

        private int u(int count) {
            int value = 0;
            for (int i = 0; i < count; i++) {
                int b = bit / 8 < rbsp.length ? (rbsp[bit / 8] >> (7 - bit % 8)) & 1 : 0;
                value = (value << 1) | b;
                bit++;
            }
            return value;
        }

        private int ue() {
            int zeros = 0;
            while (u(1) == 0 && zeros < 32) {
                zeros++;
            }
            return (int) ((1L << zeros) - 1 + u(zeros));
        }

        private int se() {
            int code = ue();
            return (code & 1) != 0 ? (code + 1) / 2 : -(code / 2);
        }

        static int[] size(byte[] nal) {
            SpsReader r = new SpsReader(nal);
            int profile = r.u(8);
            r.u(16); // constraint flags, level
            r.ue(); // seq_parameter_set_id
            int chromaFormat = 1;
            boolean separatePlanes = false;
            if (profile == 100 || profile == 110 || profile == 122 || profile == 244 || profile == 44
                    || profile == 83 || profile == 86 || profile == 118 || profile == 128
                    || profile == 138 || profile == 139 || profile == 134 || profile == 135) {
                chromaFormat = r.ue();
                if (chromaFormat == 3) {
                    separatePlanes = r.u(1) == 1;
                }
                r.ue(); // bit_depth_luma_minus8
                r.ue(); // bit_depth_chroma_minus8
                r.u(1); // qpprime_y_zero_transform_bypass_flag
                if (r.u(1) == 1) { // seq_scaling_matrix_present_flag
                    int lists = chromaFormat != 3 ? 8 : 12;
                    for (int i = 0; i < lists; i++) {
                        if (r.u(1) == 1) {
                            int sizeOfList = i < 6 ? 16 : 64;
                            int last = 8;
                            int next = 8;
                            for (int j = 0; j < sizeOfList; j++) {
                                if (next != 0) {
                                    next = (last + r.se() + 256) % 256;
                                }
                                last = next == 0 ? last : next;
                            }
                        }
                    }
                }
            }
            r.ue(); // log2_max_frame_num_minus4
            int pocType = r.ue();
            if (pocType == 0) {
                r.ue(); // log2_max_pic_order_cnt_lsb_minus4
            } else if (pocType == 1) {
                r.u(1); // delta_pic_order_always_zero_flag
                r.se(); // offset_for_non_ref_pic
                r.se(); // offset_for_top_to_bottom_field
                int cycle = r.ue();
                for (int i = 0; i < cycle; i++) {
                    r.se();
                }
            }
            r.ue(); // max_num_ref_frames
            r.u(1); // gaps_in_frame_num_value_allowed_flag
            int widthInMbs = r.ue() + 1;
            int heightInMapUnits = r.ue() + 1;
            int frameMbsOnly = r.u(1);
            if (frameMbsOnly == 0) {
                r.u(1); // mb_adaptive_frame_field_flag
            }
            r.u(1); // direct_8x8_inference_flag
            int width = widthInMbs * 16;
            int height = (2 - frameMbsOnly) * heightInMapUnits * 16;
            if (r.u(1) == 1) { // frame_cropping_flag
                int left = r.ue();
                int right = r.ue();
                int top = r.ue();
                int bottom = r.ue();
                int cropX = 1;
                int cropY = 2 - frameMbsOnly;
                if (chromaFormat != 0 && !separatePlanes) {
                    cropX = chromaFormat == 3 ? 1 : 2;
                    cropY *= chromaFormat == 1 ? 2 : 1;
                }
                width -= cropX * (left + right);
                height -= cropY * (top + bottom);
            }
            return new int[]{width, height};
        }
    }
}
