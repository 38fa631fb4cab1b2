/*
 * Loop that puts a base-correction status packet on MRUdpClient's shared outgoing queue, waits one
 * second, then puts a base-info packet, and repeats until isMr100Send is cleared.
 */
package com.lanrinor.mkf.thread;

import com.lanrinor.mkf.protocol.MR100.FlyContronl;

import java.util.concurrent.Callable;

public class MR100SendBasic implements Callable<Integer> {
    public boolean isMr100Send = true;

    @Override
    public Integer call() {
        while (isMr100Send) {
            try {
                MRUdpClient.outBytesQueue.put(FlyContronl.getBaseCorrectStatus());
                Thread.sleep(1000);
                MRUdpClient.outBytesQueue.put(FlyContronl.getBaseInfo());
            } catch (InterruptedException e) {
                // An interrupt is only printed, so the loop goes on while the flag stays set.
                e.printStackTrace();
            }
        }
        return 0;
    }
}
