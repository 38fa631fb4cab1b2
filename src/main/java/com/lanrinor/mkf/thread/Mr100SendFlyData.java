/*
 * Every 20 ms, about fifty times a second, builds a remote-control packet from the current
 * MR100PresenterImpl.mr100Remote and puts it on MRUdpClient's outgoing queue, until isMR100SendFly
 * is cleared; an interrupt is printed and the loop goes on.
 */
package com.lanrinor.mkf.thread;

import com.lanrinor.mkf.presenter.MR100PresenterImpl;
import com.lanrinor.mkf.protocol.MR100.FlyContronl;

import java.util.concurrent.Callable;

public class Mr100SendFlyData implements Callable {
    public boolean isMR100SendFly = true;

    public Mr100SendFlyData() {
    }

    @Override
    public Integer call() {
        while (isMR100SendFly) {
            try {
                MRUdpClient.outBytesQueue.put(FlyContronl.getRemoteContronl(MR100PresenterImpl.mr100Remote));
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }
}
