/*
 * Dispatches one statement element to the handler for its block type, using the block's "type"
 * attribute. Handlers in FlyUtil continue their chains by calling back into doStatement, so a
 * whole program runs as mutual recursion between the two classes. The static isBlockPause flag
 * halts that recursion at the next block reached.
 */
package com.lanrinor.mkf.blockly.util;

import org.dom4j.Element;

public class GeneralUtil {
    /**
     * While true, every doStatement call runs nothing and ends the current chain.
     */
    public static boolean isBlockPause = false;

    /**
     * Runs the block inside the given "next" or statement element and returns that handler's
     * result. While paused nothing runs and the break marker breakS is returned, so loops end; an
     * unknown block type returns 0.
     */
    public static double doStatement(Element block) {
        if (isBlockPause) {
            // The child elements of the given element are cleared, which removes the nested block
            // from the document so it cannot run later from this node. stopDelay(true) then ends
            // any pending ThreadDelay at its next one-second check.
            block.elements().clear();
            FlyUtil.stopDelay(true);
            return Programing.Break.breakS;
        } else {
            // If the "block" child or its "type" attribute is missing, a NullPointerException is
            // thrown, either here or in the string switch.
            Element element = block.element("block");
            String type = element.attributeValue("type");
            switch (type) {
                case "controls_flow_statements":
                    return LoopsUtil.controls_flow_statements(element);
                case "controls_if":
                    return LogicUtil.controls_if(element);
                case "controls_ifelse":
                    return LogicUtil.controls_ifelse(element);
                case "controls_repeat_ext":
                    return LoopsUtil.controls_repeat_ext(element);
                case "controls_whileUntil":
                    return LoopsUtil.controls_whileUntil(element);
                case "controls_for":
                    return LoopsUtil.controls_for(element);
                case "unlock":              //飞行器控制
                    return FlyUtil.unlock(element);
                case "lock":                //飞行器控制
                    return FlyUtil.lock(element);
                case "buzzer":              //飞行器控制
                    return FlyUtil.buzzer(element);
                case "engine_switch":              //飞行器控制
                    return FlyUtil.engineSwitch(element);
                case "calibration":         //飞行器控制
                    return FlyUtil.calibration(element);
                case "colorfulLight":          //飞行器控制
                    return FlyUtil.colorfulLight(element);
                case "fly_direction":          //飞行器控制
                    return FlyUtil.fly_direction(element);
                case "thread_sleep":
                    return FlyUtil.threadSleep(element);
                case "fly_high":
                    return FlyUtil.threadHigh(element);
                case "fly_rotate":
                    return FlyUtil.threadHead(element);
                case "fly_point":
                    return FlyUtil.threadPoint(element);
                case "fly_angle":
                    return FlyUtil.fly_angle(element);
            }
        }
        return 0;
    }
}
