/*
 * Runs the loop blocks of a Blockly-style program held as dom4j XML elements: a counted for loop,
 * a repeat-N loop, a while/until loop, and the break/continue statement whose return value the
 * loops test. Each loop reads its numeric or boolean inputs from a plugged-in block, evaluated by
 * MathUtil or LogicUtil, or, with no block, from the shadow field text. It then runs its statement
 * element through C06GeneralUtil.doStatement until the count ends or breakS comes back. The shared
 * flag C06FlyUtil.isRepeat is set to true around each body and then put back to its earlier value,
 * so nested loops leave the outer state intact. Afterwards the block's next element is run and its
 * result returned; only at a chain end outside any loop body is c06_finishExe posted on the
 * default EventBus.
 */
package com.lanrinor.mkf.blockly.util;

import android.util.Log;

import com.lanrinor.mkf.utils.EventMessage;

import java.util.List;

import org.dom4j.Element;
import org.greenrobot.eventbus.EventBus;

/*
 *重复执行代码，有循环计数器的执
 * 行条件时使用
 * ps:star，end，step，都需要输入
 * */

public class C06LoopsUtil {
    //返回中断循环的标记值
    public static double controls_flow_statements(Element statementEle){
        // Break returns breakS, the value the loops compare doStatement results against to stop.
        // Continue ends only this run of the body, so the loop goes on.
        if ("CONTINUE".equals(statementEle.elementText("field"))) {
            return Programing.Break.NbreakS;
        }
        return Programing.Break.breakS;
    }

    /**
     * Returns NbreakS when the chain ends here, else whatever the next chain returns. A breakS
     * from the loop body stops only this loop and is not passed back to the caller.
     */
    public static double controls_for(Element controls_forBlock) {
        // The block must hold at least three value elements, in the order start, end, step; with
        // fewer, get throws IndexOutOfBoundsException.
        List<Element> valueEleList=controls_forBlock.elements("value");
        Element value1 = valueEleList.get(0).element("block");
        Element value2 = valueEleList.get(1).element("block");
        Element value3 = valueEleList.get(2).element("block");
        double count1 = 0;
        double count2 = 0;
        double count3 = 0;

        //获取value1里面的内容值
        if (value1!= null) {
            // A block type not listed here leaves the count at 0, so an unlisted block as start
            // makes the loop begin at 0.
            switch (value1.attributeValue("type")) {
                case "math_number":
                    count1 = MathUtil.getNum(value1);
                    break;
                case "math_arithmetic":
                    count1 = MathUtil.math_arithmetic(value1);
                    break;
                case "math_single":
                    count1 = MathUtil.math_single(value1);
                    break;
                case "math_trig":
                    count1 = MathUtil.math_trig(value1);
                    break;
                case "math_constant":
                    count1 = MathUtil.math_constant(value1);
                    break;
                case "math_round":
                    count1 = MathUtil.round(value1);
                    break;
            }

        }else{
            //还需要判断一下shadow里面是否有数字
            Element shadowEle1= valueEleList.get(0).element("shadow");
            // With no plugged-in block, the number comes from the shadow field text, for example
            // "10" gives 10.0. Double.valueOf throws NumberFormatException if the text is not a
            // number, and the end and step inputs below use the same fallback.
            count1=Double.valueOf(shadowEle1.element("field").getStringValue());
        }
        //获取value2
        if (value2!= null) {
            switch (value2.attributeValue("type")) {
                case "math_number":
                    count2 = MathUtil.getNum(value2);
                    break;
                case "math_arithmetic":
                    count2 = MathUtil.math_arithmetic(value2);
                    break;
                case "math_single":
                    count2 = MathUtil.math_single(value2);
                    break;
                case "math_trig":
                    count2 = MathUtil.math_trig(value2);
                    break;
                case "math_constant":
                    count2 = MathUtil.math_constant(value2);
                    break;
                case "math_round":
                    count2 = MathUtil.round(value2);
                    break;
            }

        }else{
            //还需要判断一下shadow里面是否有数字
            Element shadowEle2= valueEleList.get(1).element("shadow");
            count2=Double.valueOf(shadowEle2.element("field").getStringValue());
        }
        //获取value3
        if (value3!= null) {
            switch (value3.attributeValue("type")) {
                case "math_number":
                    count3 = MathUtil.getNum(value3);
                    break;
                case "math_arithmetic":
                    count3 = MathUtil.math_arithmetic(value3);
                    break;
                case "math_single":
                    count3 = MathUtil.math_single(value3);
                    break;
                case "math_trig":
                    count3 = MathUtil.math_trig(value3);
                    break;
                case "math_constant":
                    count3 = MathUtil.math_constant(value3);
                    break;
                case "math_round":
                    count3 = MathUtil.round(value3);
                    break;
            }

        }else{
            //还需要判断一下shadow里面是否有数字
            Element  shadowEle3= valueEleList.get(2).element("shadow");
            count3=Double.valueOf(shadowEle3.element("field").getStringValue());
        }

        Element statement = controls_forBlock.element("statement");


        //开始循环
        if (statement!=null){
            // The earlier flag is kept so that a loop nested in another loop's body puts back
            // true, not false, when it ends.
            boolean wasRepeat = C06FlyUtil.isRepeat;
            C06FlyUtil.isRepeat=true;
            // This runs from start up to and including end, stepping by step. For example, 1, 5, 2
            // gives i = 1, 3 and 5, so three runs. When start is below end, the step must be
            // positive for the loop to end. A doStatement result of breakS (a break or a pause)
            // stops this loop.
            for (double i=count1;i<=count2;i=i+count3){
                if(C06GeneralUtil.doStatement(statement)==Programing.Break.breakS)
                    break;
            }
            C06FlyUtil.isRepeat=wasRepeat;
        }
        Element next = controls_forBlock.element("next");
        if (next!=null){
            // The next chain's result is returned unchanged to the caller.
            return C06GeneralUtil.doStatement(next);
        }else{
            // isRepeat here is the restored outer value. So an inner loop at the end of an outer
            // body posts nothing, and only the outermost chain end posts the event.
            if (!C06FlyUtil.isRepeat) {
                EventBus.getDefault().post(new EventMessage("c06_finishExe"));
            }
            return Programing.Break.NbreakS;
        }
    }

    public static double controls_repeat_ext(Element controls_repeat_extBlock) {

        double count = 0;
        // A wrong type only prints a stack trace; the block is still run as a repeat.
        if (!controls_repeat_extBlock.attributeValue("type").equals("controls_repeat_ext")) {
            try {
                throw new Exception("element类型不是controls_repeat_ext");
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        //获取valueBlock
        Element valueBlock = controls_repeat_extBlock.element("value").element("block");
        //获取statement
        Element statement = controls_repeat_extBlock.element("statement");

        if (valueBlock != null) {
            switch (valueBlock.attributeValue("type")) {
                case "math_number":
                    count = MathUtil.getNum(valueBlock);
                    break;
                case "math_arithmetic":
                    count = MathUtil.math_arithmetic(valueBlock);
                    break;
                case "math_single":
                    count = MathUtil.math_single(valueBlock);
                    break;
                case "math_trig":
                    count = MathUtil.math_trig(valueBlock);
                    break;
                case "math_constant":
                    count = MathUtil.math_constant(valueBlock);
                    break;
                case "math_round":
                    count =MathUtil.round(valueBlock);
                    break;
            }

        }else{
            Element value=controls_repeat_extBlock.element("value").element("shadow");
            String value_text=value.element("field").getStringValue();
            // Same shadow fallback as in controls_for: the field text is parsed as a double, and
            // non-numeric text throws NumberFormatException.
            count=Double.valueOf(value_text);
        }


        if (statement!=null){

            boolean wasRepeat = C06FlyUtil.isRepeat;
            C06FlyUtil.isRepeat=true;
            // i is an int compared with a double count, so 2.5 gives runs at i = 0, 1 and 2, three
            // in all. A count of 0 or below runs the body zero times.
            for (int i = 0; i < count; i++) {
                Log.i("test", "loop count:"+i);
                if(C06GeneralUtil.doStatement(statement)==Programing.Break.breakS)
                    break;
            }
            C06FlyUtil.isRepeat=wasRepeat;
        }
            // The next block runs with or without a statement. With no next block, the finish
            // event is posted instead, unless this loop is inside another loop's body.
            Element next = controls_repeat_extBlock.element("next");

            if (next!=null){
                return C06GeneralUtil.doStatement(next);
            }else{
                if (!C06FlyUtil.isRepeat) {
                    EventBus.getDefault().post(new EventMessage("c06_finishExe"));
                }
                return Programing.Break.NbreakS;
            }

    }

    //条件成立时反复执行statement，直到statement返回中断标记
    public static double controls_whileUntil(Element controls_whileUntilBlock) {
        // flag stays 0 if the condition block has a type not listed below. The loop is then
        // skipped in WHILE mode but entered in UNTIL mode, where 0 is flipped to 1.
        double flag=0;
        // Captured before any change and restored after both branches, whether or not a loop ran,
        // because isRepeat is set only when the body is entered.
        boolean wasRepeat = C06FlyUtil.isRepeat;
        Element MODE = controls_whileUntilBlock.element("field");
        // The shadow field text is read up front but used only in the branch with no plugged-in
        // condition block.
        String BOOL = controls_whileUntilBlock.element("value").element("shadow").element("field").getStringValue();
        Element value = controls_whileUntilBlock.element("value").element("block");
        Element statement = controls_whileUntilBlock.element("statement");

        Log.i("test", "loop :" );

        if (value!=null){
            switch (value.attributeValue("type")) {
                case "logic_compare":
                    flag=LogicUtil.logic_compare(value);
                    break;
                case "logic_operation":
                    flag=LogicUtil.logic_operation(value);
                    break;
                case "logic_negate":
                    flag=LogicUtil.logic_negate(value);
                    break;
                case "logic_boolean":
                    flag=LogicUtil.logic_boolean(value);
                    break;
                case "logic_null":
                    flag=LogicUtil.logic_null(value);
                    break;
            }

            //判断是until还是while
            if (MODE.getStringValue().equals("UNTIL")) {
                //until将条件取反，其他值保持不变
                if (flag == 0)
                    flag = 1;
                else if (flag == 1)
                    flag = 0;
            }
            // The condition is evaluated once, before the loop starts. After that, only a breakS
            // return from the body ends the loop. In UNTIL mode, a flag of 0 becomes 1 and enters
            // the loop.
            if (statement!=null && flag==1) {
                C06FlyUtil.isRepeat=true;
                // The body is empty on purpose. Each call to doStatement runs the statement once,
                // and the loop stops only when it returns breakS.
                while (C06GeneralUtil.doStatement(statement)!=Programing.Break.breakS) {
                }
            }
        }else{
            // With no condition block, the shadow text is flipped for UNTIL. Text other than TRUE
            // or FALSE is left as is and never enters the loop.
            if (MODE.getStringValue().equals("UNTIL")) {
                if (BOOL.equals("TRUE"))
                    BOOL = "FALSE";
                else if (BOOL.equals("FALSE"))
                    BOOL = "TRUE";
            }
            // As in the block branch, the text is checked once, and only a breakS from the body
            // ends the loop.
            if (statement!=null && BOOL.equals("TRUE")) {
                C06FlyUtil.isRepeat=true;
                while (C06GeneralUtil.doStatement(statement)!=Programing.Break.breakS) {
                }
            }
        }
        C06FlyUtil.isRepeat=wasRepeat;

        // As after a repeat, the next block runs, or the finish event is posted outside a loop.
        Element next = controls_whileUntilBlock.element("next");
        if (next!=null){
            return C06GeneralUtil.doStatement(next);
        }else{
            if (!C06FlyUtil.isRepeat) {
                EventBus.getDefault().post(new EventMessage("c06_finishExe"));
            }
            return Programing.Break.NbreakS;
        }
    }



}
