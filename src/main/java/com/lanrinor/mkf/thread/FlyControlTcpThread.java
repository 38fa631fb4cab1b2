/*
 * Control loop that scales the four stick values held in C05PresenterImpl and queues control
 * commands on SendUdpThread's shared queue, whose sender transmits them. Each pass first
 * recomputes the scaled values, then picks one branch: while SimpleActivity.openPro is set it only
 * sleeps 40 ms, in full-screen mode it waits on the class monitor, and otherwise it queues a lock,
 * fixed-height or plain command and sleeps. FlyThreadClose clears the flag, which the loop checks
 * only at the top of each pass.
 */
package com.lanrinor.mkf.thread;

import com.lanrinor.mkf.blockly.android.core.SimpleActivity;
import com.lanrinor.mkf.common.Controler;
import com.lanrinor.mkf.presenter.C05PresenterImpl;

import java.util.concurrent.Callable;

public class FlyControlTcpThread implements Callable<Integer> {
    /**
     * Static, so all instances share the last scaled values; they start at the center value.
     */
    private static int flaps = C05PresenterImpl.centerValue;
    private static int accelerator = C05PresenterImpl.centerValue;
    private static int elevator = C05PresenterImpl.centerValue;
    private static int rudder = C05PresenterImpl.centerValue;
    private boolean sendThread = true;

    public FlyControlTcpThread() {
    }

    public void FlyThreadClose() {
        sendThread = false;
    }

    @Override
    public Integer call() {
        while (sendThread) {
            flyDataPretreatment();
            if (SimpleActivity.openPro) {
                try {
                    Thread.sleep(40L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                if (C05PresenterImpl.fullScreen) {
                    synchronized (FlyControlTcpThread.class) {
                        try {
                            // Returns only after notify or notifyAll on FlyControlTcpThread.class,
                            // an interrupt or a spurious wakeup; the pass then ends and the next
                            // recomputes values.
                            FlyControlTcpThread.class.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (C05PresenterImpl.lock) {
                    try {
                        SendUdpThread.outBytesQueue.put(
                                Controler.getControlCommandLock(flaps, accelerator, elevator, rudder));
                        Thread.sleep(80L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else if (C05PresenterImpl.fixHeight) {
                    try {
                        SendUdpThread.outBytesQueue.put(
                                Controler.getControlCommandFixHeight(flaps, accelerator, elevator, rudder));
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        SendUdpThread.outBytesQueue.put(
                                Controler.getControlCommand(flaps, accelerator, elevator, rudder));
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return 1;
    }

    public void flyDataPretreatment() {
        // Shrinks each channel's offset from center by integer division: center 50, raw 90,
        // sensitiveness 2 gives (90-50)/2+50 = 70; raw 45 gives -5/2 = -2, so 48. A sensitiveness
        // of 0 throws ArithmeticException.
        flaps = (C05PresenterImpl.flaps - C05PresenterImpl.centerValue) / C05PresenterImpl.sensitiveness + C05PresenterImpl.centerValue;
        accelerator = (C05PresenterImpl.accelerator - C05PresenterImpl.centerValue) / C05PresenterImpl.sensitiveness + C05PresenterImpl.centerValue;
        elevator = (C05PresenterImpl.elevator - C05PresenterImpl.centerValue) / C05PresenterImpl.sensitiveness + C05PresenterImpl.centerValue;
        rudder = (C05PresenterImpl.rudder - C05PresenterImpl.centerValue) / C05PresenterImpl.sensitiveness + C05PresenterImpl.centerValue;
    }
}
