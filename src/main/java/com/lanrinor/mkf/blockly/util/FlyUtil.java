/*
 * Turns flight-related Blockly blocks, given as dom4j elements, into command packets and queues
 * them for sending. APPManager.isMR100Pro picks one of two protocols: ProgramUtil buffers on
 * SendUdpThread.outBytesQueue, or FlyContronl commands on MRUdpClient.outBytesQueue. Each handler
 * reads its "field" children, queues a packet, then continues the chain by passing its "next"
 * element to GeneralUtil.doStatement, which calls back into these handlers. When a chain ends and
 * isRepeat is false, a "finishExe" event is posted. Delays outside repeat mode run on a
 * ThreadDelay thread, so the rest of the chain then runs on that thread.
 */
package com.lanrinor.mkf.blockly.util;

import com.lanrinor.mkf.common.Controler;
import com.lanrinor.mkf.common.LogUtil;
import com.lanrinor.mkf.common.ProgramUtil;
import com.lanrinor.mkf.protocol.MR100.FlyContronl;
import com.lanrinor.mkf.thread.MRUdpClient;
import com.lanrinor.mkf.thread.SendUdpThread;
import com.lanrinor.mkf.utils.APPManager;
import com.lanrinor.mkf.utils.EventMessage;

import java.util.List;

import org.dom4j.Element;
import org.greenrobot.eventbus.EventBus;

public class FlyUtil {
    /**
     * The most recent delay thread started by threadSleep; each non-repeat delay replaces it.
     */
    public static ThreadDelay threadDelay;
    /**
     * When true, no handler posts "finishExe" at the end of a chain, and threadSleep blocks the
     * calling thread instead of starting a ThreadDelay.
     */
    public static boolean isRepeat = false;
    /**
     * Early-stop flag for ThreadDelay. stopDelay(true) sets it, each threadSleep clears it, and
     * the delay loop reads it once per second.
     */
    public static boolean Delaystop = false;
    /**
     * Seconds counted by the running delay thread. It is static, so every ThreadDelay instance
     * shares it.
     */
    public static int delayCount = 0;

    /**
     * The field value "open" switches the buzzer on (1) and any other value switches it off (0).
     * The state is also kept in ProgramUtil.buzzer.
     */
    public static double buzzer(Element block) {
        LogUtil.LOGI("seria buzzer");
        String buzzer = block.element("field").getStringValue();
        ProgramUtil.buzzer = buzzer.equals("open");
        int b = (buzzer.equals("open")) ? 1 : 0;
        if (!APPManager.isMR100Pro) {
            try {
                // The legacy buffer takes 1 as its first argument and the on/off value as its
                // second.
                SendUdpThread.outBytesQueue.put(ProgramUtil.getProgramingBuffer(1, b));
            } catch (InterruptedException e) {
                // An interrupted put is only printed, and execution still goes on to the next
                // block.
                e.printStackTrace();
            }
        }else{
            try {
                MRUdpClient.outBytesQueue.put(FlyContronl.buzzerControl(b));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The handler returns whatever the rest of the chain returns, so the call depth grows by
        // one handler and one doStatement for each block in the chain.
        Element next = block.element("next");
        if (next != null) {
            return GeneralUtil.doStatement(next);
        } else if (!isRepeat) {
            EventBus.getDefault().post(new EventMessage("finishExe"));
        }
        // NbreakS is returned when the chain ends, as opposed to the breakS that doStatement
        // returns while paused.
        return Programing.Break.NbreakS;
    }

    public static double calibration(Element block) {
        if (!APPManager.isMR100Pro) {
            try {
                // On the legacy protocol, three calibration packets are queued, followed by one
                // restore packet, in that order. The MR100Pro branch sends a single correct
                // command with both arguments 0.
                SendUdpThread.outBytesQueue.put(Controler.calibration());
                SendUdpThread.outBytesQueue.put(Controler.calibration());
                SendUdpThread.outBytesQueue.put(Controler.calibration());
                SendUdpThread.outBytesQueue.put(Controler.calibrationRestore());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }else{
            try {
                MRUdpClient.outBytesQueue.put(FlyContronl.getCorrectCommend(0,0));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Element next = block.element("next");
        if (next != null) {
            return GeneralUtil.doStatement(next);
        } else if (!isRepeat) {
            EventBus.getDefault().post(new EventMessage("finishExe"));
        }
        return Programing.Break.NbreakS;
    }

    public static double colorfulLight(Element block) {
        LogUtil.LOGI("seria colorfulLight");
        // The fields hold R, G and B in that order. Short.valueOf throws NumberFormatException on
        // a non-numeric value, and that exception is not caught here.
        List<Element> fields = block.elements("field");
        ProgramUtil.colorR = Short.valueOf(fields.get(0).getStringValue());
        ProgramUtil.colorG = Short.valueOf(fields.get(1).getStringValue());
        ProgramUtil.colorB = Short.valueOf(fields.get(2).getStringValue());
        try {
            // This block is always sent through the legacy queue, whatever isMR100Pro says.
            SendUdpThread.outBytesQueue.put(ProgramUtil.getProgramingBuffer(5, ProgramUtil.colorR, ProgramUtil.colorG, ProgramUtil.colorB));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Element next = block.element("next");
        if (next != null) {
            return GeneralUtil.doStatement(next);
        } else if (!isRepeat) {
            EventBus.getDefault().post(new EventMessage("finishExe"));
        }
        return Programing.Break.NbreakS;
    }

    public static double engineSwitch(Element block) {
        LogUtil.LOGI("eason engineSwitch");
        List<Element> fields = block.elements("field");
        // Field 0 names the motor, "m1" to "m8". For example, "open" gives 250, "close" gives 0,
        // and "120" gives 120.
        String power = fields.get(1).getStringValue();
        // The second field is the motor power 0..250, or open / close as the legacy block has it.
        int engineSwitch = power.equals("open") ? 250 : power.equals("close") ? 0 : Integer.valueOf(power);
        // An unrecognised motor name leaves index at 0. On the legacy protocol such a name changes
        // no flag, but the current motor byte is still sent.
        int index=0;
        if (!APPManager.isMR100Pro) {
            // The legacy aircraft only switches a motor on (any power above 0) or off.
            switch (fields.get(0).getStringValue()) {
                case "m1":
                    ProgramUtil.M1 = engineSwitch > 0;
                    index=0;
                    break;
                case "m2":
                    ProgramUtil.M2 = engineSwitch > 0;
                    index=1;
                    break;
                case "m3":
                    ProgramUtil.M3 = engineSwitch > 0;
                    index=2;
                    break;
                case "m4":
                    ProgramUtil.M4 = engineSwitch > 0;
                    index=3;
                    break;
                case "m5":
                    ProgramUtil.M5 = engineSwitch > 0;
                    index=4;
                    break;
                case "m6":
                    ProgramUtil.M6 = engineSwitch > 0;
                    index=5;
                    break;
                case "m7":
                    ProgramUtil.M7 = engineSwitch > 0;
                    index=6;
                    break;
                case "m8":
                    ProgramUtil.M8 = engineSwitch > 0;
                    index=7;
                    break;
            }
        }else{
            // The MR100Pro protocol numbers motors from 1, so "m1" maps to 1 and "m8" maps to 8.
            switch (fields.get(0).getStringValue()) {
                case "m1":
                    index=1;
                    break;
                case "m2":
                    index=2;
                    break;
                case "m3":
                    index=3;
                    break;
                case "m4":
                    index=4;
                    break;
                case "m5":
                    index=5;
                    break;
                case "m6":
                    index=6;
                    break;
                case "m7":
                    index=7;
                    break;
                case "m8":
                    index=8;
                    break;
            }
        }

        try {
            if (!APPManager.isMR100Pro) {
                // All eight motor flags are packed into one byte, so every call resends the on/off
                // state of every motor, not just the one changed.
                SendUdpThread.outBytesQueue.put(ProgramUtil.getProgramingBuffer(7, ProgramUtil.get8BitByte(ProgramUtil.M1, ProgramUtil.M2, ProgramUtil.M3, ProgramUtil.M4, ProgramUtil.M5, ProgramUtil.M6, ProgramUtil.M7, ProgramUtil.M8)));
            }else{
                // Power is clamped to 0..250 before sending. For example, 300 becomes 250 and -5
                // becomes 0.
                if(engineSwitch>250){
                    engineSwitch=250;
                }else if(engineSwitch<0){
                    engineSwitch=0;
                }
                MRUdpClient.outBytesQueue.put(FlyContronl.getEngine(index,engineSwitch));
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Element next = block.element("next");
        if (next != null) {
            return GeneralUtil.doStatement(next);
        } else if (!isRepeat) {
            EventBus.getDefault().post(new EventMessage("finishExe"));
        }
        return Programing.Break.NbreakS;
    }

    public static double fly_angle(Element block) {
        LogUtil.LOGI("seria engineSwitch");
        byte pitch=0;
        List<Element> fields = block.elements("field");
        // Field 1 is the angle and field 0 is the direction. The angle is parsed with
        // Integer.valueOf, so a non-integer throws.
        int angle = Integer.valueOf(fields.get(1).getStringValue());

        switch (fields.get(0).getStringValue()) {
            case "fly_shun":
                LogUtil.LOGI("seria engsssineSwitch");
                // The angle is applied as an offset of angle/3 from a centre of 127, using integer
                // division. For example, 90 gives 157, and 10 gives 130. The byte cast keeps only
                // the low 8 bits, so 157 is stored as the signed byte -99.
                pitch = (byte) (127 + angle / 3);
                break;

            case "fly_ni":
                // With "fly_ni", 90 gives 127-30=97. An unrecognised direction leaves pitch at 0.
                pitch = (byte) (127 - angle / 3);
                break;
        }


        try {
            // This block is always sent through the legacy queue.
            SendUdpThread.outBytesQueue.put(ProgramUtil.getProgramingBuffer(6, pitch));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Element next = block.element("next");
        if (next != null) {
            return GeneralUtil.doStatement(next);
        } else if (!isRepeat) {
            EventBus.getDefault().post(new EventMessage("finishExe"));
        }
        return Programing.Break.NbreakS;
    }

    public static double fly_direction(Element block) {
        List<Element> fields = block.elements("field");
        String direction = fields.get(0).getStringValue();
        int angle = Integer.valueOf(fields.get(1).getStringValue());
        int index=0;
        short data=0;
        LogUtil.LOGI("seria:"+direction+"  "+angle);
        // On the legacy protocol, the index selects the axis (2 for left/right, 3 for
        // forward/back, 4 for up/down). The data is 127 plus or minus the angle; for example,
        // "fly_right" with 30 gives 157.
        if(!APPManager.isMR100Pro){
            switch (direction) {
                case "fly_left":
                    index=2;
                    data=(short)(127 - angle);
                    ProgramUtil.defaultX = (byte) (data);
                    break;

                case "fly_right":
                    index=2;
                    data=(short)(127 + angle);
                    ProgramUtil.defaultX = (byte) (data);
                    break;

                case "fly_forward":
                    index=3;
                    data=(short)(127 + angle);
                    ProgramUtil.defaultY = (byte) (data);
                    break;

                case "fly_backward":
                    index=3;
                    data=(short)(127 - angle);
                    ProgramUtil.defaultY = (byte) (data);
                    break;
                case "fly_up":
                    index=4;
                    data=(short)(127 + angle);
                    ProgramUtil.defaultZ = (byte) (data);
                    break;
                case "fly_down":
                    index=4;
                    data=(short)(127-  angle);
                    ProgramUtil.defaultZ = (byte) (data);
                    break;
                // "fly_stop" sends index 0 with data 0 and leaves the axis defaults unchanged.
                case "fly_stop":
                    index=0;
                    data=0;
                    break;
            }
        }else{
            // On the MR100Pro protocol, each direction has its own code from 1 to 7, and the raw
            // angle goes to getDirection unchanged.
            switch (direction) {
                case "fly_left":
                    index=3;
                    break;

                case "fly_right":
                    index=4;
                    break;

                case "fly_forward":
                    index=1;
                    break;

                case "fly_backward":
                    index=2;
                    break;
                case "fly_up":
                    index=5;
                    break;
                case "fly_down":
                    index=6;
                    break;
                case "fly_stop":
                    index=7;
                    break;
            }
        }


        try {
            if(!APPManager.isMR100Pro){
                SendUdpThread.outBytesQueue.put(ProgramUtil.getProgramingBufferXYZ(index, data));
                // The axis defaults are reset to 127 right after the packet is queued, so the
                // offset stored above does not carry over into later blocks.
                restoreValue();
            }else{
                MRUdpClient.outBytesQueue.put(FlyContronl.getDirection(index,angle));
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Element next = block.element("next");
        if (next != null) {
            return GeneralUtil.doStatement(next);
        } else if (!isRepeat) {
            EventBus.getDefault().post(new EventMessage("finishExe"));
        }
        return Programing.Break.NbreakS;
    }

    /**
     * 127 is the centre value that the plus-or-minus angle offsets above are measured from.
     */
    public static void restoreValue() {
        ProgramUtil.defaultX = 127;
        ProgramUtil.defaultY = 127;
        ProgramUtil.defaultZ = 127;
    }

    /**
     * On the legacy protocol, this sets ProgramUtil.lock and sends a buffer with (0, 0). On
     * MR100Pro it sends a land command instead.
     */
    public static double lock(Element block) {
        try {
            if(!APPManager.isMR100Pro){
                ProgramUtil.lock = true;
                SendUdpThread.outBytesQueue.put(ProgramUtil.getProgramingBuffer(0, 0));
            }else{
                MRUdpClient.outBytesQueue.put(FlyContronl.land());
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Element next = block.element("next");
        if (next != null) {
            return GeneralUtil.doStatement(next);
        } else if (!isRepeat) {
            EventBus.getDefault().post(new EventMessage("finishExe"));
        }
        return Programing.Break.NbreakS;
    }

    /**
     * This mirrors lock: the legacy protocol clears ProgramUtil.lock and sends (0, 1), while
     * MR100Pro sends a take-off command.
     */
    public static double unlock(Element block) {
        try {
            if(!APPManager.isMR100Pro){
                ProgramUtil.lock = false;
                SendUdpThread.outBytesQueue.put(ProgramUtil.getProgramingBuffer(0, 1));
            }else{
                MRUdpClient.outBytesQueue.put(FlyContronl.takeOff());
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Element next = block.element("next");
        if (next != null) {
            return GeneralUtil.doStatement(next);
        } else if (!isRepeat) {
            EventBus.getDefault().post(new EventMessage("finishExe"));
        }
        return Programing.Break.NbreakS;
    }

    /**
     * The flag can only be raised here; passing false does nothing. Delaystop is cleared only by
     * threadSleep.
     */
    public static void stopDelay(boolean stop) {
        if (stop) {
            Delaystop = stop;
        }
    }

    public static double threadSleep(Element block) {
        // The stop flag is cleared first, so a stop requested during an earlier delay does not end
        // this one at once.
        Delaystop = false;
        // The field holds seconds as a double, which may be fractional.
        double result = Double.valueOf(block.element("field").getStringValue());
        // In repeat mode the delay blocks the caller, and the rest of the chain runs on the same
        // thread, so its result is returned to the caller.
        if (isRepeat) {
            try {
                // 1.5 seconds becomes 1500 ms.
                Thread.sleep((long) (result * 1000));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Element next = block.element("next");
            if (next != null) {
                return GeneralUtil.doStatement(next);
            } else if (!isRepeat) {
                EventBus.getDefault().post(new EventMessage("finishExe"));
            }
        } else {
            // Outside repeat mode, the thread carries the duration and this block, and it runs the
            // "next" chain when it finishes. Meanwhile, this method returns NbreakS at once.
            threadDelay = new ThreadDelay();
            threadDelay.result = result;
            threadDelay.element = block;
            threadDelay.start();
        }
        return Programing.Break.NbreakS;
    }

    /**
     * 飞行器到一个绝对高度
     */
    public static double threadHigh(Element block) {
        // The x and y coordinates are passed as 0, and only the integer height is sent. This block
        // always goes through the MR100Pro queue.
        int high = Integer.valueOf(block.element("field").getStringValue());
        try {
            MRUdpClient.outBytesQueue.put(FlyContronl.getFlyLocation(0,0,high));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Element next = block.element("next");
        if (next != null) {
            return GeneralUtil.doStatement(next);
        } else if (!isRepeat) {
            EventBus.getDefault().post(new EventMessage("finishExe"));
        }
        return Programing.Break.NbreakS;
    }

    /**
     * 飞行到绝对位置
     */
    public static double threadPoint(Element block) {
        int x = Integer.valueOf(block.elements("field").get(0).getStringValue());
        int y = Integer.valueOf(block.elements("field").get(1).getStringValue());
        try {
            // The height is passed as 0. Both coordinates come from the first two fields, which
            // are parsed as integers.
            MRUdpClient.outBytesQueue.put(FlyContronl.getFlyLocation(x,y,0));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Element next = block.element("next");
        if (next != null) {
            return GeneralUtil.doStatement(next);
        } else if (!isRepeat) {
            EventBus.getDefault().post(new EventMessage("finishExe"));
        }
        return Programing.Break.NbreakS;
    }

    public static double threadHead(Element block) {
        List<Element> fields = block.elements("field");

        String direction = fields.get(0).getStringValue();
        int angle = Integer.valueOf(fields.get(1).getStringValue());
        // "fly_cw" maps to 1 and any other value maps to 2. The angle is sent unchanged through
        // the MR100Pro queue.
        int dir=1;
        if(direction.equals("fly_cw")){
            dir=1;
        }else{
            dir=2;//逆时针
        }
        try {
            MRUdpClient.outBytesQueue.put(FlyContronl.getHeadDir(dir,angle));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Element next = block.element("next");
        if (next != null) {
            return GeneralUtil.doStatement(next);
        } else if (!isRepeat) {
            EventBus.getDefault().post(new EventMessage("finishExe"));
        }
        return Programing.Break.NbreakS;
    }

    /**
     * Waits in one-second steps, so a fraction of a second rounds up to a whole step. The stop flag
     * is checked before the elapsed count, so a stop seen in the same tick wins. delayCount is
     * shared static state and is reset to 0 on either exit.
     */
    static class ThreadDelay extends Thread {
        public double result;
        public Element element;

        @Override
        public void run() {
            super.run();
            try {
                while (true) {
                    // For example, with result 2.5 the count reaches 1, 2 and then 3, and 3 >= 2.5
                    // ends the wait after three seconds. With result 0 the thread still waits one
                    // full second.
                    Thread.sleep(1000);
                    delayCount++;
                    if (Delaystop) {
                        delayCount = 0;
                        Element next = element.element("next");
                        if (next != null) {
                            // The chain's return value is discarded, because nothing waits on this
                            // thread.
                            GeneralUtil.doStatement(next);
                        } else if (!isRepeat) {
                            EventBus.getDefault().post(new EventMessage("finishExe"));
                        }
                        break;
                    }
                    if (delayCount >= result) {
                        delayCount = 0;
                        Element next = element.element("next");
                        if (next != null) {
                            GeneralUtil.doStatement(next);
                        } else if (!isRepeat) {
                            EventBus.getDefault().post(new EventMessage("finishExe"));
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
