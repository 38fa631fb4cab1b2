/*
 * Static queue of outgoing video messages shared by their producers and OutVideoQueueThread. It is
 * unbounded, so putToMsgQueue never waits for room; an interrupt drops the item, and
 * takeFromMsgQueue returns null if its wait fails.
 */
package com.lanrinor.mkf.thread;

import java.util.concurrent.LinkedBlockingQueue;

public class OutVideoQueue {
    public static LinkedBlockingQueue<byte[]> inMsgQueue = new LinkedBlockingQueue<byte[]>();

    public static void putToMsgQueue(byte[] data) {
        try {
            inMsgQueue.put(data);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static byte[] takeFromMsgQueue() {
        byte[] msg;
        try {
            msg = inMsgQueue.take();
        } catch (Exception e) {
            e.printStackTrace();
            msg = null;
        }
        return msg;
    }
}
