/*
 * Runs one buzzer block. It records the open or closed state in ProgramUtil, queues the matching
 * packet for the UDP sender thread, and then carries on with the next statement. If there is no
 * next statement, it posts a "finishExe" event and returns NbreakS.
 */
package com.lanrinor.mkf.blockly.util;

import com.lanrinor.mkf.common.ProgramUtil;
import com.lanrinor.mkf.thread.SendUdpThread;
import com.lanrinor.mkf.utils.EventMessage;

import org.dom4j.Element;
import org.greenrobot.eventbus.EventBus;

public class VoiceUtil {
    public static double buzzer(Element e){
        String s = e.element("field").getStringValue();
        // Any field text other than exactly "open" counts as closed.
        ProgramUtil.buzzer = s.equals("open");
        boolean b = s.equals("open");
        int state;
        if(b){
            state = 1;
        }else {
            state = 0;
        }
        try {
            // If the thread is interrupted while waiting to enqueue, the packet is not queued and
            // execution still continues.
            SendUdpThread.outBytesQueue.put(ProgramUtil.getProgramingBuffer(1,state));
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        Element next = e.element("next");
        if(next!=null){
            // The result of the rest of the chain is passed up unchanged, so the finish event is
            // posted only by the last statement.
            return GeneralUtil.doStatement(next);
        }
        EventBus.getDefault().post(new EventMessage("finishExe"));
        return Programing.Break.NbreakS;
    }
}
