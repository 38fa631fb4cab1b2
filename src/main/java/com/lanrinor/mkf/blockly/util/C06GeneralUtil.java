/*
 * Runs one link of a block chain. It takes the "block" child of a statement or "next" element and
 * switches on its "type" attribute to the matching handler in C06FlyUtil, LogicUtil or
 * C06LoopsUtil. It returns that handler's result. Handlers call back here for their own "next"
 * element, so a whole program runs through this method.
 */
package com.lanrinor.mkf.blockly.util;

import org.dom4j.Element;

public class C06GeneralUtil {
    /**
     * While true, every call cuts its chain off instead of running a block.
     */
    public static boolean isBlockPause = false;

    public static double doStatement(Element element) {
        double result = 0;
        // Removes this element's children from the tree so the rest of the chain cannot run. It
        // also ends any pending delay and returns breakS.
        if (isBlockPause) {
            // Clearing the children removes the "block" and any later "next" from the tree, so a
            // later run of this element cannot reach them either.
            element.elements().clear();
            C06FlyUtil.stopDelay(true);
            return Programing.Break.breakS;
        }
        Element elementBlock = element.element("block");
        // A missing "block" child or "type" attribute throws NullPointerException, here or at the
        // switch.
        String blockType = elementBlock.attributeValue("type");

        switch (blockType) {
            case "buzzer":
                result = C06FlyUtil.buzzer(elementBlock);
                break;
            case "colorfulLight":
                result = C06FlyUtil.colorfulLight(elementBlock);
                break;
            case "set_buzzer":
                result = C06FlyUtil.set_buzzer(elementBlock);
                break;
            case "calibration":
                result = C06FlyUtil.calibration(elementBlock);
                break;
            case "unlock":
                result = C06FlyUtil.unlock(elementBlock);
                break;
            case "lock":
                result = C06FlyUtil.lock(elementBlock);
                break;
            case "engine_switch":
                result = C06FlyUtil.engineSwitch(elementBlock);
                break;
            case "fly_direction":
                result = C06FlyUtil.fly_direction(elementBlock);
                break;
            case "fly_high":
                result = C06FlyUtil.threadHigh(elementBlock);
                break;
            case "fly_rotate":
                result = C06FlyUtil.threadHead(elementBlock);
                break;
            case "fly_point":
                result = C06FlyUtil.threadPoint(elementBlock);
                break;
            case "fly_angle":
                result = C06FlyUtil.fly_angle(elementBlock);
                break;
            case "takePhoto":
                result = C06FlyUtil.takePhoto(elementBlock);//拍照
                break;
            case "continuous":
                result = C06FlyUtil.continuous(elementBlock);
                break;
            case "takeVideo":
                result = C06FlyUtil.takeVideo(elementBlock);
                break;
            case "thread_sleep":
                result = C06FlyUtil.threadSleep(elementBlock);
                break;
            //条件语句
            case "controls_if":
                result = LogicUtil.controls_if(elementBlock);
                break;
            case "controls_ifelse":
                result = LogicUtil.controls_ifelse(elementBlock);
                break;
            //循环语句
            case "controls_for":
                result = C06LoopsUtil.controls_for(elementBlock);
                break;
            case "controls_whileUntil":
                result = C06LoopsUtil.controls_whileUntil(elementBlock);
                break;
            case "controls_flow_statements":
                result = C06LoopsUtil.controls_flow_statements(elementBlock);
                break;
            case "controls_repeat_ext":
                result = C06LoopsUtil.controls_repeat_ext(elementBlock);
                break;
        }
        return result;
    }
}
