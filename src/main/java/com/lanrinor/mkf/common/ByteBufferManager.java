/*
 * Keeps a pool of ten 1024-byte heap buffers in a blocking queue, filled when the class loads.
 * Callers take one with getByteBufferOneK and hand it back with releaseByteBufferOneK; while all
 * ten are out, further takes wait.
 */
package com.lanrinor.mkf.common;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 用于管理ByteBuffer的资源池
 *
 */
public class ByteBufferManager {

    public static int maxBufferCount = 10;	//缓存个数

    public static int oneK = 1024;

    /**
     * Created without a capacity, so put never waits and the pool accepts any buffer released into
     * it.
     */
    public static LinkedBlockingQueue<ByteBuffer> byteBufferQueue_oneK = new LinkedBlockingQueue<ByteBuffer>();	//1K的缓存区

    static{
        for(int i=0;i<maxBufferCount;i++){
            try {
                byteBufferQueue_oneK.put(ByteBuffer.allocate(oneK));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取1K的缓冲区
     */
    public static ByteBuffer getByteBufferOneK(){
        try {
            // take blocks until a buffer is released; null is returned only when that wait is
            // interrupted.
            ByteBuffer byteBuffer = byteBufferQueue_oneK.take();
            byteBuffer.clear();
            return byteBuffer;
        } catch (InterruptedException e) {
            System.err.println("获取byteBuffer失败");
            e.printStackTrace();
        }
        return null;
    }

    public static void releaseByteBufferOneK(ByteBuffer byteBuffer){
        try {
            byteBuffer.clear();
            // limit(oneK) throws IllegalArgumentException for a buffer whose capacity is under
            // 1024.
            byteBuffer.limit(oneK);
            byteBufferQueue_oneK.put(byteBuffer);
        } catch (InterruptedException e) {
            System.err.println("释放byteBuffer失败");
            e.printStackTrace();
        }
    }
}
