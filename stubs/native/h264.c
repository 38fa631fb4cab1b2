/*
 * libh264: a stand-in for the app's native library "h264" (System.loadLibrary in
 * com.lanrinor.mkf.video.H264), which no registry here serves. H264's native methods stay as
 * declared; the work is handed to FFmpeg: libavcodec decodes the drone's Annex-B H.264 and encodes
 * photos as JPEG, libswscale gives the I420 planes that VideoHandler draws, and libavformat copies
 * the received stream into an .mp4 while recording (no re-encode).
 * The callers pass decode(frame, 0, length) and setSavePath(mp4Path, jpegPath).
 * VideoHandler is called back from the thread that called decode.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>
#include <libavcodec/avcodec.h>
#include <libavformat/avformat.h>
#include <libavutil/time.h>
#include <libswscale/swscale.h>

#define JNIFN(ret, name) JNIEXPORT ret JNICALL Java_com_lanrinor_mkf_video_H264_##name

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static AVCodecContext *dec;
static AVFrame *frame;
static AVPacket *pkt;
static struct SwsContext *sws;
static jclass handler;            /* VideoHandler */
static jmethodID initDisplay, update;
static jobject planes[3];         /* direct ByteBuffers Y, U, V handed to VideoHandler.update */
static uint8_t *plane_data[3];
static int width, height;
static char mp4_path[1024], jpeg_path[1024];
static int want_picture, want_record;
static AVFormatContext *mux;
static int64_t record_start, last_pts;

/* Index of the next 00 00 01 start code at or after i, or n. */
static int find_code(const uint8_t *d, int i, int n)
{
    for (; i + 2 < n; i++)
        if (!d[i] && !d[i + 1] && d[i + 2] == 1)
            return i;
    return n;
}

/* Returns 1 if the Annex-B data holds an IDR slice; copies its SPS and PPS to extra if asked. */
static int scan(const uint8_t *d, int n, uint8_t *extra, int *extra_len)
{
    int idr = 0, s = find_code(d, 0, n) + 3;
    while (s < n) {
        int next = find_code(d, s, n), e = next, type = d[s] & 0x1f;
        while (e > s && !d[e - 1])
            e--;
        if (type == 5)
            idr = 1;
        if (extra && (type == 7 || type == 8)) {
            memcpy(extra + *extra_len, "\0\0\0\1", 4);
            memcpy(extra + *extra_len + 4, d + s, e - s);
            *extra_len += 4 + e - s;
        }
        s = next + 3;
    }
    return idr;
}

/* Encodes the current I420 planes as a JPEG file at jpeg_path. */
static void write_jpeg(void)
{
    const AVCodec *codec = avcodec_find_encoder(AV_CODEC_ID_MJPEG);
    AVCodecContext *enc = avcodec_alloc_context3(codec);
    AVFrame *pic = av_frame_alloc();
    AVPacket *out = av_packet_alloc();
    FILE *f;
    int i;
    enc->width = pic->width = width;
    enc->height = pic->height = height;
    enc->pix_fmt = pic->format = AV_PIX_FMT_YUVJ420P;
    enc->time_base = (AVRational){1, 25};
    enc->flags |= AV_CODEC_FLAG_QSCALE;
    pic->quality = enc->global_quality = FF_QP2LAMBDA * 3;
    for (i = 0; i < 3; i++) {
        pic->data[i] = plane_data[i];
        pic->linesize[i] = i ? (width + 1) / 2 : width;
    }
    if (avcodec_open2(enc, codec, NULL) >= 0 && avcodec_send_frame(enc, pic) >= 0
            && avcodec_receive_packet(enc, out) >= 0 && (f = fopen(jpeg_path, "wb"))) {
        fwrite(out->data, 1, out->size, f);
        fclose(f);
    }
    av_packet_free(&out);
    av_frame_free(&pic);
    avcodec_free_context(&enc);
}

/* The current frame now, or the next decoded one if none has come yet. */
static void take_picture(void)
{
    if (width)
        write_jpeg();
    else
        want_picture = 1;
}

/* Converts the decoded frame to I420 and calls VideoHandler; 0 if a Java exception is pending. */
static int show_frame(JNIEnv *env)
{
    int w = frame->width, h = frame->height, cw = (w + 1) / 2, ch = (h + 1) / 2, i;
    uint8_t *dst[4];
    int stride[4] = {w, cw, cw, 0};
    if (!handler) {
        jclass c = (*env)->FindClass(env, "com/lanrinor/mkf/video/VideoHandler");
        if (!c)
            return 0;
        handler = (*env)->NewGlobalRef(env, c);
        initDisplay = (*env)->GetStaticMethodID(env, handler, "initDisplay", "(II)V");
        update = (*env)->GetStaticMethodID(env, handler, "update",
                "(Ljava/nio/ByteBuffer;Ljava/nio/ByteBuffer;Ljava/nio/ByteBuffer;)V");
        if (!initDisplay || !update)
            return 0;
    }
    if (w != width || h != height) {
        jclass bb = (*env)->FindClass(env, "java/nio/ByteBuffer");
        jmethodID alloc = (*env)->GetStaticMethodID(env, bb, "allocateDirect", "(I)Ljava/nio/ByteBuffer;");
        for (i = 0; i < 3; i++) {
            jobject b = (*env)->CallStaticObjectMethod(env, bb, alloc, i ? cw * ch : w * h);
            if (!b)
                return 0;
            if (planes[i])
                (*env)->DeleteGlobalRef(env, planes[i]);
            planes[i] = (*env)->NewGlobalRef(env, b);
            plane_data[i] = (*env)->GetDirectBufferAddress(env, b);
            (*env)->DeleteLocalRef(env, b);
        }
        width = w;
        height = h;
        (*env)->CallStaticVoidMethod(env, handler, initDisplay, w, h);
        if ((*env)->ExceptionCheck(env))
            return 0;
    }
    sws = sws_getCachedContext(sws, w, h, frame->format, w, h, AV_PIX_FMT_YUV420P, SWS_POINT, NULL, NULL, NULL);
    for (i = 0; i < 3; i++)
        dst[i] = plane_data[i];
    dst[3] = NULL;
    sws_scale(sws, (const uint8_t *const *)frame->data, frame->linesize, 0, h, dst, stride);
    if (want_picture) {
        want_picture = 0;
        write_jpeg();
    }
    (*env)->CallStaticVoidMethod(env, handler, update, planes[0], planes[1], planes[2]);
    return !(*env)->ExceptionCheck(env);
}

/* Opens the .mp4 on a key frame, taking the size from the decoder and SPS/PPS from the frame. */
static int open_mp4(AVPacket *p)
{
    AVStream *st;
    int extra_len = 0;
    if (avformat_alloc_output_context2(&mux, NULL, "mp4", mp4_path) < 0)
        return -1;
    st = avformat_new_stream(mux, NULL);
    st->time_base = (AVRational){1, 1000};
    st->codecpar->codec_type = AVMEDIA_TYPE_VIDEO;
    st->codecpar->codec_id = AV_CODEC_ID_H264;
    st->codecpar->width = dec->width;
    st->codecpar->height = dec->height;
    st->codecpar->extradata = av_mallocz(2 * p->size + AV_INPUT_BUFFER_PADDING_SIZE);
    scan(p->data, p->size, st->codecpar->extradata, &extra_len);
    st->codecpar->extradata_size = extra_len;
    if (avio_open(&mux->pb, mp4_path, AVIO_FLAG_WRITE) < 0 || avformat_write_header(mux, NULL) < 0) {
        avio_closep(&mux->pb);
        avformat_free_context(mux);
        mux = NULL;
        return -1;
    }
    record_start = av_gettime_relative() / 1000;
    last_pts = -1;
    return 0;
}

/* While recording, copies the received frame into the .mp4, stamped with the time it came. */
static void write_record(AVPacket *p)
{
    int64_t now;
    if (!want_record || (!mux && (!(p->flags & AV_PKT_FLAG_KEY) || !dec->width || open_mp4(p) < 0)))
        return;
    now = av_gettime_relative() / 1000 - record_start;
    if (now <= last_pts)
        now = last_pts + 1;
    /* the last frame keeps the gap before it as its duration */
    p->duration = last_pts < 0 ? 0 : av_rescale_q(now - last_pts, (AVRational){1, 1000}, mux->streams[0]->time_base);
    last_pts = now;
    p->pts = p->dts = av_rescale_q(now, (AVRational){1, 1000}, mux->streams[0]->time_base);
    p->stream_index = 0;
    av_write_frame(mux, p);
}

static void stop_record(void)
{
    want_record = 0;
    if (mux) {
        av_write_trailer(mux);
        avio_closep(&mux->pb);
        avformat_free_context(mux);
        mux = NULL;
    }
}

static void copy_path(JNIEnv *env, jstring s, char *to)
{
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(to, sizeof(mp4_path), "%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
}

JNIFN(void, registerAll)(JNIEnv *env, jclass c, jint value1, jint value2)
{
}

JNIFN(jint, initDecoder)(JNIEnv *env, jclass c, jint w, jint h)
{
    int ret = 0;
    pthread_mutex_lock(&lock);
    if (!dec) {
        const AVCodec *codec = avcodec_find_decoder(AV_CODEC_ID_H264);
        av_log_set_level(AV_LOG_FATAL); /* P frames before the first key frame fail, as expected */
        dec = avcodec_alloc_context3(codec);
        dec->flags |= AV_CODEC_FLAG_LOW_DELAY;
        dec->thread_count = 1;
        ret = avcodec_open2(dec, codec, NULL);
        frame = av_frame_alloc();
        pkt = av_packet_alloc();
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

/* data holds one Annex-B frame of h bytes (the callers pass the length as the third argument). */
JNIFN(jint, decode)(JNIEnv *env, jclass c, jbyteArray data, jint w, jint h)
{
    int frames = 0;
    pthread_mutex_lock(&lock);
    if (dec && h > 0 && av_new_packet(pkt, h) >= 0) {
        (*env)->GetByteArrayRegion(env, data, 0, h, (jbyte *)pkt->data);
        if (scan(pkt->data, h, NULL, NULL))
            pkt->flags |= AV_PKT_FLAG_KEY;
        if (avcodec_send_packet(dec, pkt) >= 0) {
            while (avcodec_receive_frame(dec, frame) >= 0) {
                int ok = show_frame(env);
                av_frame_unref(frame);
                frames++;
                if (!ok)
                    break;
            }
        }
        write_record(pkt);
        av_packet_unref(pkt);
    }
    pthread_mutex_unlock(&lock);
    return frames;
}

JNIFN(void, closeDecoder)(JNIEnv *env, jclass c)
{
    int i;
    pthread_mutex_lock(&lock);
    stop_record();
    avcodec_free_context(&dec);
    av_frame_free(&frame);
    av_packet_free(&pkt);
    sws_freeContext(sws);
    sws = NULL;
    for (i = 0; i < 3; i++) {
        if (planes[i])
            (*env)->DeleteGlobalRef(env, planes[i]);
        planes[i] = NULL;
    }
    width = height = want_picture = 0;
    pthread_mutex_unlock(&lock);
}

JNIFN(void, setSavePath)(JNIEnv *env, jclass c, jstring mp4, jstring jpeg)
{
    pthread_mutex_lock(&lock);
    copy_path(env, mp4, mp4_path);
    copy_path(env, jpeg, jpeg_path);
    pthread_mutex_unlock(&lock);
}

JNIFN(void, takePicture)(JNIEnv *env, jclass c)
{
    pthread_mutex_lock(&lock);
    take_picture();
    pthread_mutex_unlock(&lock);
}

/* The .mp4 starts at the next key frame; the current frame becomes its cover picture. */
JNIFN(void, startRecord)(JNIEnv *env, jclass c)
{
    pthread_mutex_lock(&lock);
    want_record = 1;
    take_picture();
    pthread_mutex_unlock(&lock);
}

JNIFN(void, stopRecord)(JNIEnv *env, jclass c)
{
    pthread_mutex_lock(&lock);
    stop_record();
    pthread_mutex_unlock(&lock);
}

/* Declared by H264 but not called by the app. */
JNIFN(jint, initEncoder)(JNIEnv *env, jclass c, jint w, jint h) { return 0; }
JNIFN(void, iniSPSAndPPS)(JNIEnv *env, jclass c, jbyteArray sps, jint sps_len, jbyteArray pps, jint pps_len) {}
JNIFN(jint, encode)(JNIEnv *env, jclass c) { return 0; }
JNIFN(void, closeEncoder)(JNIEnv *env, jclass c) {}
JNIFN(void, sendFrameToJNI)(JNIEnv *env, jclass c, jbyteArray data, jint w, jint h) {}
JNIFN(void, receveUdp)(JNIEnv *env, jclass c, jstring host, jint port) {}
