package com.lanrinor.mkf.blockly.util;

import android.util.Log;

import com.lanrinor.mkf.utils.EventMessage;

import java.util.List;

import org.dom4j.Element;
import org.greenrobot.eventbus.EventBus;

/**
 * Runs Blockly loop blocks. A body result of breakS means break, and the loop methods otherwise
 * return NbreakS or the result of the blocks after them.
 */
public class LoopsUtil {
    public static double controls_repeat_ext(Element element){

        if(!element.attributeValue("type").equals("controls_repeat_ext")) {
            try {
                throw new Exception("element类型不是controls_repeat_ext");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // A value input is required, and a missing one throws before any work starts.
        Element block= element.element("value").element("block");


        Element statement = element.element("statement");

        Log.i("test", "serialized temp:"+statement);

        double count=0;

        //判断数字块是否存在
        if(block!=null){
            String name=block.attributeValue("type");
            switch (name) {
                case "math_number": {
                    count= MathUtil.getNum(block);
                    break;
                }

                case "math_arithmetic": {
                    count= MathUtil.math_arithmetic(block);
                    break;
                }
                case "math_single": {
                    count= MathUtil.math_single(block);
                    break;
                }
                case "math_trig": {
                    count= MathUtil.math_trig(block);
                    break;
                }
                case "math_constant": {
                    count= MathUtil.math_constant(block);
                    break;
                }
                case "math_round": {
                    count= MathUtil.round(block);
                    break;
                }
                default: {

                    break;
                }
            } //end switch
            if(statement!=null){
                // count is a double, so a fractional count rounds up. A count of 2.5 runs the body
                // 3 times (jj 0, 1, 2). A count of zero or below runs it no times.
                for(int jj=0;jj<count;jj++){

                    double result = GeneralUtil.doStatement(statement);

                    // 19253.0 表示 break
                    if(result==Programing.Break.breakS){
                        // This stops only this loop. The marker is not passed upward, and the
                        // method still returns NbreakS.
                        break;
                    }

                }
            }

        }
        //关联阴影
        else{


            // The shadow path needs value, shadow and field children. The text is parsed with
            // Double.valueOf, which throws NumberFormatException on non-numeric text.
            String shadowCount = element.element("value").element("shadow").element("field").getStringValue();

            double count1 =Double.valueOf(shadowCount);

            if(statement!=null){
                // isRepeat is raised only around the shadow-count loop and put back right after it.
                boolean wasRepeat = FlyUtil.isRepeat;
                FlyUtil.isRepeat=true;
                for(int jj=0;jj< count1;jj++){
                    double result = GeneralUtil.doStatement(statement);

                    if(result==Programing.Break.breakS){
                        break;
                    }
                }
                FlyUtil.isRepeat=wasRepeat;
            }

                // Only the shadow path follows the next chain itself and returns that result, with
                // or without a body. When no next block follows, it posts finishExe instead, unless
                // this loop is inside another loop's body. The block path does neither.
                Element next = element.element("next");
                if(next!=null){

                    return GeneralUtil.doStatement(next);

                }else if(!FlyUtil.isRepeat){

                    EventBus.getDefault().post(new EventMessage("finishExe"));

                }

        }







        return Programing.Break.NbreakS;
    }






    /**
     * from / to / step 三个数值, 从 from 开始每次加 step, 不大于 to 时执行语句
     * @param element
     */
    public static double controls_for(Element element){


        List<Element> values = element.elements("value");

        // Exactly three value inputs are needed, in the order from, to, step. Fewer inputs make
        // get throw IndexOutOfBoundsException.
        Element value1= values.get(0);
        Element value2= values.get(1);
        Element value3= values.get(2);


        Element block1 = value1.element("block");
        Element block2 = value2.element("block");
        Element block3 = value3.element("block");

        double from=0,to=0,step=0;

        if(block1!=null){
            String name=block1.attributeValue("type");
            switch (name) {
                case "math_number": {
                    from= MathUtil.getNum(block1);
                    break;
                }

                case "math_arithmetic": {
                    from= MathUtil.math_arithmetic(block1);
                    break;
                }
                case "math_single": {
                    from= MathUtil.math_single(block1);
                    break;
                }
                case "math_trig": {
                    from= MathUtil.math_trig(block1);
                    break;
                }
                case "math_constant": {
                    from= MathUtil.math_constant(block1);
                    break;
                }
                case "math_round": {
                    from= MathUtil.round(block1);
                    break;
                }
                default: {

                    break;
                }
            } //end switch
        }
        //关联阴影
        else{

            Element shadow = value1.element("shadow");
            String text = shadow.element("field").getStringValue();
            from=Double.valueOf(text);

        }




        if(block2 != null){
            String name=block2.attributeValue("type");
            switch (name) {
                case "math_number": {
                    to= MathUtil.getNum(block2);
                    break;
                }

                case "math_arithmetic": {
                    to= MathUtil.math_arithmetic(block2);
                    break;
                }
                case "math_single": {
                    to= MathUtil.math_single(block2);
                    break;
                }
                case "math_trig": {
                    to= MathUtil.math_trig(block2);
                    break;
                }
                case "math_constant": {
                    to= MathUtil.math_constant(block2);
                    break;
                }
                case "math_round": {
                    to= MathUtil.round(block2);
                    break;
                }
                default: {

                    break;
                }
            } //end switch

        }
        else{
            Element shadow = value2.element("shadow");
            String text = shadow.element("field").getStringValue();
            to=Double.valueOf(text);
        }



        if(block3!=null){
            String name=block3.attributeValue("type");
            switch (name) {
                case "math_number": {
                    step= MathUtil.getNum(block3);
                    break;
                }

                case "math_arithmetic": {
                    step= MathUtil.math_arithmetic(block3);
                    break;
                }
                case "math_single": {
                    step= MathUtil.math_single(block3);
                    break;
                }
                case "math_trig": {
                    step= MathUtil.math_trig(block3);
                    break;
                }
                case "math_constant": {
                    step= MathUtil.math_constant(block3);
                    break;
                }
                case "math_round": {
                    step= MathUtil.round(block3);
                    break;
                }
                default: {

                    break;
                }
            } //end switch

        }
        else{

            Element shadow = value3.element("shadow");
            String text = shadow.element("field").getStringValue();
            step=Double.valueOf(text);
        }


        Element statement = element.element("statement");

        // jj is advanced before the body runs and is never handed to it, so to is inclusive. From
        // 1 to 10 with step 3, the body runs 4 times, for jj of 1, 4, 7 and 10.
        double jj=from;
        if(statement!=null){
            boolean wasRepeat = FlyUtil.isRepeat;
            FlyUtil.isRepeat=true;
            // The loop ends once jj passes to, so it relies on a step above 0, or on a body result
            // of breakS (a break or a pause).
            while(jj<=to){
                jj=jj+step;
                if(GeneralUtil.doStatement(statement)==Programing.Break.breakS){
                    break;
                }
            }
            FlyUtil.isRepeat=wasRepeat;
        }

        // As after a repeat, the next block runs, or finishExe is posted outside a loop.
        Element next = element.element("next");
        if(next!=null){
            return GeneralUtil.doStatement(next);
        }else if(!FlyUtil.isRepeat){
            EventBus.getDefault().post(new EventMessage("finishExe"));
        }
        return Programing.Break.NbreakS;
    }







    public static double controls_whileUntil(Element element){


        Element mode = element.element("field");

        // The shadow field is read before the block check, so the value input needs a shadow even
        // when a block is plugged in.
        String BOOL = element.element("value").element("shadow").  element("field").getStringValue();

        Element modeBlock = element.element("value").element("block");

        Element statement = element.element("statement");

        boolean wasRepeat = FlyUtil.isRepeat;
        FlyUtil.isRepeat=true;
        if(modeBlock!=null){

            String type=modeBlock.attributeValue("type");
            double result=0;

            switch (type) {
                case "logic_operation": {
                    result= LogicUtil.logic_operation(modeBlock);
                    break;
                }
                case "logic_boolean": {
                    result= LogicUtil.logic_boolean(modeBlock);
                    break;
                }
                case "logic_compare": {
                    result= LogicUtil.logic_compare(modeBlock);
                    break;
                }
                case "logic_negate": {
                    result= LogicUtil.logic_negate(modeBlock);
                    break;
                }
                case "logic_null": {
                    result= LogicUtil.logic_null(modeBlock);
                    break;
                }
                default: {

                    break;
                }

            } //end switch

            double flag = 0;

            // UNTIL swaps 0 and 1. Any other value passes through unchanged, and only exactly 1
            // lets the body run.
            if(mode.getStringValue().equals("UNTIL")){
                if(result==0){
                    flag=1;
                }
                else if(result==1){
                    flag=0;
                }
                else{
                    flag=result;
                }

            }
            else{
                flag=result;
            }
            // The body repeats until it returns breakS (a break or a pause).
            if(statement!=null){
                while(flag==1){

                    if(GeneralUtil.doStatement(statement)==Programing.Break.breakS){
                        break;
                    }

                }
            }

        }
        else{

            // With no block, the shadow text decides. Under UNTIL a TRUE shadow becomes FALSE and
            // FALSE stays FALSE, so the body does not run.
            if(mode.getStringValue().equals("UNTIL")){
                if(BOOL.equals("TRUE")){
                    BOOL = "FALSE";
                }

            }


            if(statement!=null){
                while(BOOL.equals("TRUE")){

                    if(GeneralUtil.doStatement(statement)==Programing.Break.breakS){
                        break;
                    }

                }
            }

        }
        FlyUtil.isRepeat=wasRepeat;

        // As after a repeat, the next block runs, or finishExe is posted outside a loop.
        Element next = element.element("next");
        if(next!=null){
            return GeneralUtil.doStatement(next);
        }else if(!FlyUtil.isRepeat){
            EventBus.getDefault().post(new EventMessage("finishExe"));
        }
        return Programing.Break.NbreakS;
    }
    /**
     * Returns the break marker, so an enclosing loop stops on it; set to CONTINUE, it ends only
     * this run of the loop's body.
     */
    public static double controls_flow_statements(Element element){

        if("CONTINUE".equals(element.elementText("field"))){
            return Programing.Break.NbreakS;
        }
        return Programing.Break.breakS;
    }
}
