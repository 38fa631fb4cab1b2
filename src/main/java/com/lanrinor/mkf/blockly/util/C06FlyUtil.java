/*
 * Runs the action blocks of a block program held as dom4j XML, for a device reached over UDP. Each
 * public handler reads its block's "field" children, then queues a command on a UDP output queue
 * or posts an EventBus message. It then passes the block's "next" element to
 * C06GeneralUtil.doStatement, which dispatches back here, so a program runs as nested calls along
 * that chain. When a chain ends and isRepeat is false, "c06_finishExe" is posted. Delays share the
 * static Delaystop and delayCount, so stopDelay can end a wait that is in progress.
 */
package com.lanrinor.mkf.blockly.util;

import android.util.Log;

import com.lanrinor.mkf.common.LogUtil;
import com.lanrinor.mkf.common.ProgramUtil;
import com.lanrinor.mkf.protocol.MR100.FlyContronl;
import com.lanrinor.mkf.thread.C06UdpClient;
import com.lanrinor.mkf.thread.SendUdpThread;
import com.lanrinor.mkf.utils.EventMessage;

import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;
import org.greenrobot.eventbus.EventBus;

public class C06FlyUtil {
    public static ThreadDelay threadDelay;
    /**
     * Set only by stopDelay and cleared at the start of each threadSleep. The delay loops check it
     * before every one-second step, so a stop takes effect within about a second.
     */
    public static boolean Delaystop = false;
    /**
     * When true, the end of a chain posts no "c06_finishExe" and returns NbreakS, and threadSleep
     * uses a plain sleep instead of the stoppable loop.
     */
    public static boolean isRepeat = false;
    /**
     * Seconds counted so far in the current delay. sleepThenNext and ThreadDelay share it, and
     * both reset it to 0 when a delay ends or is stopped.
     */
    public static int delayCount = 0;

    /**
     * Counts whole seconds in delayCount until it is no longer below delaytime, then runs the next
     * block. With 2.5, the counts 0, 1 and 2 each sleep, so the next block starts after three
     * seconds. A stop or an exception leaves the loop and returns NbreakS without running the next
     * block.
     */
    static double sleepThenNext(double delaytime, Element element) {
        while (true) {
            try {
                //暂停结束
                Log.i("----test", "sleep ...:");
                if (Delaystop) {
                    delayCount = 0;
                    break;
                }
                Log.i("test", "sleep ...:");
                if (delayCount < delaytime) {
                    Log.i("test", "sleep begin:");
                    Thread.sleep(1000);
                    Log.i("----test", "sleep end:");
                    delayCount++;
                } else {
                    // Reset before the next block runs, because that block may be another delay
                    // that uses the same counter.
                    delayCount = 0;
                    Element next = element.element("next");
                    if (next != null) {
                        return C06GeneralUtil.doStatement(next);
                    } else if (!isRepeat) {
                        EventBus.getDefault().post(new EventMessage("c06_finishExe"));
                        return Programing.Break.breakS;
                    }
                    // Reached in repeat mode with no next block, so no finish event is posted.
                    return Programing.Break.NbreakS;
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        return Programing.Break.NbreakS;
    }

    /*
     * 开始连拍
     * */
    public static double continuous(Element element) {

        List<Element> elements = element.elements("field");
        // The parsing sits outside the try, so a non-numeric field throws NumberFormatException
        // out of this method.
        int photoNum = Integer.parseInt(elements.get(0).getStringValue());
        float timeInterval = Float.parseFloat(elements.get(1).getStringValue());
        Log.i("test", "连拍" + photoNum + "张" + timeInterval + "秒内");
        // Only posts the request and waits. Photos are not taken here.
        EventMessage eventMessage = new EventMessage("c06Continuous");
        eventMessage.put("photoNum", photoNum);
        eventMessage.put("timeInterval", timeInterval);
        EventBus.getDefault().post(eventMessage);
        try {
            // Waits whole seconds until timeInterval is reached, so 2.5 waits three seconds. A
            // value of 0 or less does not wait.
            float tempTime = 0;
            while (true) {
                if (tempTime >= timeInterval) {
                    break;
                } else {
                    Thread.sleep(1000);
                    tempTime += 1;
                }
            }
            Element next = element.element("next");
            if (next != null) {
                return C06GeneralUtil.doStatement(next);
            } else if (!isRepeat) {
                EventBus.getDefault().post(new EventMessage("c06_finishExe"));
                return Programing.Break.breakS;
            }
            return Programing.Break.NbreakS;
        } catch (Exception e) {
            // An interrupted wait skips the next block and ends the chain with NbreakS.
            e.printStackTrace();
        }
        return Programing.Break.NbreakS;


    }

    /**
     * Posts the photo event without waiting for it. At the end of a chain it returns NbreakS in
     * both modes, where most handlers return breakS when not repeating.
     */
    public static double takePhoto(Element element) {
        Log.i("test", "拍照");
        EventBus.getDefault().post(new EventMessage("c06ProgramTakePhoto"));
        Element next = element.element("next");
        if (next != null) {
            return C06GeneralUtil.doStatement(next);
        } else {
            if (!isRepeat) {
                Log.i("c06FlyUtil", "c06_finishExe");
                EventBus.getDefault().post(new EventMessage("c06_finishExe"));
            }
            return Programing.Break.NbreakS;
        }
    }

    /**
     * Reads four integer fields. The first is capped at 12, and 0 becomes 256; then it is made one
     * lower: 5 gives 4, 20 gives 11, 0 gives 255, and -3 gives -4. The other three are sent
     * unchanged.
     */
    public static double colorfulLight(Element element) {
        LogUtil.LOGI("seria colorfulLight");
        //控制灯的种类
        List<Element> elements = element.elements("field");
        int index1 = Integer.valueOf(elements.get(0).getStringValue());
        if (index1>12) {
            index1=12;
        } else if (index1 == 0) {
            index1 = 256;
        }
        index1=index1-1;
        int index2 = Integer.valueOf(elements.get(1).getStringValue());
        int index3 = Integer.valueOf(elements.get(2).getStringValue());
        int index4 = Integer.valueOf(elements.get(3).getStringValue());
        try {
            C06UdpClient.outBytesQueues.put(FlyContronl.set_ledRGB(index1, index2, index3, index4));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Element next = element.element("next");
        if (next != null) {
            return C06GeneralUtil.doStatement(next);

        } else {
            if (!isRepeat) {
                EventBus.getDefault().post(new EventMessage("c06_finishExe"));
            }
            return Programing.Break.NbreakS;

        }
    }

    /**
     * Sends the two integer fields unchanged, with no range check.
     */
    public static double set_buzzer(Element element) {
        List<Element> elements = element.elements("field");
        int index1 = Integer.valueOf(elements.get(0).getStringValue());
        int index2 = Integer.valueOf(elements.get(1).getStringValue());
        try {
            C06UdpClient.outBytesQueues.put(FlyContronl.set_buzzer(index1, index2));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Element next = element.element("next");
        if (next != null) {
            return C06GeneralUtil.doStatement(next);
        } else {
            if (!isRepeat) {
                EventBus.getDefault().post(new EventMessage("c06_finishExe"));
            }
            return Programing.Break.NbreakS;
        }
    }

    /**
     * The unlock block queues the packet built by FlyContronl.takeOff().
     */
    public static double unlock(Element element) {
        Log.i("test", "解锁");
        try {
            C06UdpClient.outBytesQueues.put(FlyContronl.takeOff());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Element next = element.element("next");
        if (next != null) {
            return C06GeneralUtil.doStatement(next);
        } else {
            if (!isRepeat) {
                EventBus.getDefault().post(new EventMessage("c06_finishExe"));
            }
            return Programing.Break.NbreakS;
        }
    }

    /**
     * The lock block queues the packet built by FlyContronl.land().
     */
    public static double lock(Element element) {
        Log.i("test", "上锁");

        try {
            C06UdpClient.outBytesQueues.put(FlyContronl.land());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Element next = element.element("next");
        if (next != null) {
            return C06GeneralUtil.doStatement(next);

        } else {
            if (!isRepeat) {
                EventBus.getDefault().post(new EventMessage("c06_finishExe"));
            }
            return Programing.Break.NbreakS;
        }
    }

    /**
     * Only the exact text "open" sets ProgramUtil.buzzer and sends state 1. Any other value sends
     * 0. A block without a field throws NullPointerException.
     */
    public static double buzzer(Element element) {

        Element field = element.element("field");
        String stringValue = field.getStringValue();
        if (stringValue.equals("open")) {
            ProgramUtil.buzzer = true;
        } else {
            ProgramUtil.buzzer = false;
        }
        int state = stringValue.equals("open") ? 1 : 0;
        try {
            C06UdpClient.outBytesQueues.put(FlyContronl.buzzerControl(state));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Element next = element.element("next");
        if (next != null) {
            return C06GeneralUtil.doStatement(next);
        } else {
            if (!isRepeat) {
                EventBus.getDefault().post(new EventMessage("c06_finishExe"));
            }
            return Programing.Break.NbreakS;
        }
    }

    /**
     * Reads no fields and always sends getCorrectCommend(0, 0).
     */
    public static double calibration(Element element) {
        try {
            C06UdpClient.outBytesQueues.put(FlyContronl.getCorrectCommend(0, 0));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Element next = element.element("next");
        if (next != null) {
            return C06GeneralUtil.doStatement(next);
        } else {
            if (!isRepeat) {

                EventBus.getDefault().post(new EventMessage("c06_finishExe"));
            }
            return Programing.Break.NbreakS;
        }
    }

    /**
     * Sets the three ProgramUtil defaults to 127 each. It runs no block and queues nothing.
     */
    public static void restoreValue() {
        ProgramUtil.defaultX = 127;
        ProgramUtil.defaultY = 127;
        ProgramUtil.defaultZ = 127;
    }

    public static double threadSleep(Element element) {
        // Cleared first so that a stop left from an earlier run does not end this delay at once.
        Delaystop = false;
        Element field;
        double delaytime;
        field = element.element("field");
        // Parsed as a double, so fractional seconds such as "1.5" are accepted.
        delaytime = Double.valueOf(field.getStringValue());
        //sleep
        Log.i("----test", "threadSleep begin:");
        // In repeat mode this is a plain sleep that stopDelay cannot cut short. The next block's
        // result is returned, so a break after the sleep ends the loop.
        if (isRepeat) {
            try {
                // 2.5 seconds becomes 2500 ms.
                Thread.sleep((long) (delaytime * 1000));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Element next = element.element("next");
            if (next != null) {
                return C06GeneralUtil.doStatement(next);
            } else {
                if (!isRepeat) {
                    EventBus.getDefault().post(new EventMessage("c06_finishExe"));
                }
            }
            return Programing.Break.NbreakS;
        } else {
            // Outside repeat mode the delay is rounded up to whole seconds and can be stopped.
            return sleepThenNext(delaytime, element);
        }
    }

    /**
     * A false argument does nothing, so only threadSleep clears the flag again.
     */
    public static void stopDelay(boolean stop) {
        if (stop) {
            C06FlyUtil.Delaystop = stop;
            return;
        }
    }

    /**
     * Passes the two integer fields as the first two arguments of getFlyLocation and 0 as the
     * third.
     */
    public static double threadPoint(Element element) {
        List<Element> elements = element.elements("field");
        int index1 = Integer.valueOf(elements.get(0).getStringValue());
        int index2 = Integer.valueOf(elements.get(1).getStringValue());
        try {
            C06UdpClient.outBytesQueues.put(FlyContronl.getFlyLocation(index1, index2, 0));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Element next = element.element("next");
        if (next != null) {
            return C06GeneralUtil.doStatement(next);
        } else {
            if (!isRepeat) {
                EventBus.getDefault().post(new EventMessage("c06_finishExe"));
            }
            return Programing.Break.NbreakS;
        }
    }

    /**
     * Sends the single integer field as the third argument of getFlyLocation, with 0 for the first
     * two.
     */
    public static double threadHigh(Element element) {
        Element field;
        field = element.element("field");
        int index = Integer.valueOf(field.getStringValue());
        try {
            C06UdpClient.outBytesQueues.put(FlyContronl.getFlyLocation(0, 0, index));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Element next = element.element("next");
        if (next != null) {
            return C06GeneralUtil.doStatement(next);
        } else {
            if (!isRepeat) {
                EventBus.getDefault().post(new EventMessage("c06_finishExe"));
            }
            return Programing.Break.NbreakS;
        }
    }

    public static double threadHead(Element element) {
        List<Element> elements = element.elements("field");
        String direction = elements.get(0).getStringValue();//方向
        int head = Integer.valueOf(elements.get(1).getStringValue());
        // Only "fly_cw" gives 1; any other direction value gives 2.
        int index1 = direction.equals("fly_cw") ? 1 : 2;
        try {
            C06UdpClient.outBytesQueues.put(FlyContronl.getHeadDir(index1, head));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Element next = element.element("next");
        if (next != null) {
            return C06GeneralUtil.doStatement(next);
        } else {
            if (!isRepeat) {
                EventBus.getDefault().post(new EventMessage("c06_finishExe"));
            }
            return Programing.Break.NbreakS;
        }
    }

    public static double fly_direction(Element element) {

        //获得子节点
        List<Element> elements = element.elements("field");
        String direction = elements.get(0).getStringValue();//方向
        int distance = Integer.valueOf(elements.get(1).getStringValue());
        Log.i("test", "方向:" + direction);
        // A direction that matches no case leaves 0, and that packet is still sent.
        int index1 = 0;
        switch (direction) {
            case "fly_forward":
                index1 = 1;
                break;
            case "fly_backward":
                index1 = 2;
                break;
            case "fly_left":
                index1 = 3;
                break;
            case "fly_right":
                index1 = 4;
                break;
            case "fly_up":
                index1 = 5;
                break;
            case "fly_down":
                index1 = 6;
                break;
            case "fly_stop":
                index1 = 7;
                break;
        }
        try {
            C06UdpClient.outBytesQueues.put(FlyContronl.getDirection(index1, distance));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Element next = element.element("next");
        if (next != null) {
            return C06GeneralUtil.doStatement(next);
        } else {
            if (!isRepeat) {
                EventBus.getDefault().post(new EventMessage("c06_finishExe"));
            }
            return Programing.Break.NbreakS;
        }
    }

    /**
     * Uses SendUdpThread.outBytesQueue and ProgramUtil.getProgramingBuffer, where the other
     * handlers use C06UdpClient. The angle is divided by 3 with integer division and added to or
     * taken from 127, then cast to a byte. "fly_shun" with 90 gives 157, stored as -99. "fly_ni"
     * with 90 gives 97. Any other dir sends 0.
     */
    public static double fly_angle(Element element) {
        List<Element> elements = element.elements("field");
        int angle = Integer.valueOf(elements.get(1).getStringValue());
        String dir = elements.get(0).getStringValue();
        byte index1 = 0;
        switch (dir) {
            case "fly_shun":
                index1 = (byte) (127 + angle / 3);
                break;
            case "fly_ni":
                index1 = (byte) (127 - angle / 3);
                break;
        }
        try {
            SendUdpThread.outBytesQueue.put(ProgramUtil.getProgramingBuffer(6, index1));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Element next = element.element("next");
        if (next != null) {
            return C06GeneralUtil.doStatement(next);
        } else {
            if (!isRepeat) {
                EventBus.getDefault().post(new EventMessage("c06_finishExe"));
            }
            return Programing.Break.NbreakS;
        }
    }

    public static double engineSwitch(Element element) {
        //控制电机的开关
        List<Element> elements = element.elements("field");
        String index1s = elements.get(0).getStringValue();
        int index2 = Integer.valueOf(elements.get(1).getStringValue());
        // Maps "m1" to "m8" onto 1 to 8. Any other name leaves 0.
        int index1 = 0;
        switch (index1s) {
            case "m1":
                index1 = 1;
                break;
            case "m2":
                index1 = 2;
                break;
            case "m3":
                index1 = 3;
                break;
            case "m4":
                index1 = 4;
                break;
            case "m5":
                index1 = 5;
                break;
            case "m6":
                index1 = 6;
                break;
            case "m7":
                index1 = 7;
                break;
            case "m8":
                index1 = 8;
                break;
        }

        // Clamps the second field to 0..250, so 300 becomes 250 and -5 becomes 0.
        if (index2 > 250) {
            index2 = 250;
        } else if (index2 < 0) {
            index2 = 0;
        }

        try {
            C06UdpClient.outBytesQueues.put(FlyContronl.getEngine(index1, index2));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


        Element next = element.element("next");
        if (next != null) {
            return C06GeneralUtil.doStatement(next);
        } else {
            if (!isRepeat) {
                EventBus.getDefault().post(new EventMessage("c06_finishExe"));
            }
            return Programing.Break.NbreakS;
        }
    }

    /**
     * Posts "c06ProgramTakeVideo" before and after running the block's inner statements, so the
     * body runs between two identical messages.
     */
    public static double takeVideo(Element element) {
        EventBus.getDefault().post(new EventMessage("c06ProgramTakeVideo"));
        Element elementIn = null;
        //执行语句块，并记住作为最后一个子元素的next
        List<Element> elementList = element.elements();
        if (elementList.size() > 0) {
            Iterator<Element> elementsIt = elementList.iterator();
            // Runs each "statement" child and ignores its result. elementIn is kept only while the
            // current child is "next", so after the loop it is non-null only if the last child is
            // "next".
            while (elementsIt.hasNext()) {
                //这里的elementIn，就是statement现在时刻处于的元素，尽管里面有很多个元素。
                elementIn = elementsIt.next();
                if (elementIn.getName().equals("statement")) {
                    if (elementIn != null) {
                        C06GeneralUtil.doStatement(elementIn);
                    }
                }
                if (!elementIn.getName().equals("next")) {
                    elementIn = null;
                }
            }
        }

        EventBus.getDefault().post(new EventMessage("c06ProgramTakeVideo"));
        if (elementIn != null) {
            // The "next" chain runs only after the second video event has been posted.
            return C06GeneralUtil.doStatement(elementIn);
        } else {
            if (!isRepeat) {
                EventBus.getDefault().post(new EventMessage("c06_finishExe"));
            }
            return Programing.Break.NbreakS;
        }
    }

    /**
     * A thread form of the counted wait. element and result must be set before start(). run counts
     * seconds in the shared delayCount until it equals result, then runs the next block on this
     * thread and ignores its return value. It stops early when Delaystop is set.
     */
    static class ThreadDelay extends Thread {
        public Element element;
        public double result;

        @Override
        public void run() {

            super.run();
            try {
                while (true) {
                    //暂停结束
                    Log.i("----test", "sleep ...:");
                    if (Delaystop) {
                        delayCount = 0;
                        break;
                    }
                    Log.i("test", "sleep ...:");
                    if (delayCount == result) {
                        delayCount = 0;
                        Element next = this.element.element("next");
                        if (next != null) {
                            C06GeneralUtil.doStatement(next);
                        } else if (!isRepeat) {
                            EventBus.getDefault().post(new EventMessage("c06_finishExe"));
                        }
                        break;
                    }
                    Log.i("test", "sleep begin:");
                    Thread.sleep(1000);
                    Log.i("----test", "sleep end:");
                    delayCount++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
