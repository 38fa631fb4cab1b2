/*
 * Puts a heartbeat packet on C06UdpClient's shared outgoing queue every 200 ms, about five a
 * second, until isMR100HeartSend is cleared; an interrupt is printed and the loop continues.
 */
package com.lanrinor.mkf.thread;

import com.lanrinor.mkf.protocol.MR100.FlyContronl;

import java.util.concurrent.Callable;

public class C06SendHeart implements Callable<Integer> {
    public boolean isMR100HeartSend = true;

    @Override
    public Integer call() {
        while (isMR100HeartSend) {
            try {
                C06UdpClient.outBytesQueues.put(FlyContronl.getHeartData());
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }
}
