/*
 * Evaluates Blockly logic blocks, given as dom4j XML elements, into doubles where 1 means true and
 * 0 means false, and runs if and if/else blocks on those results. Each method picks a handler by
 * the child block's "type" attribute, and numeric operands are computed by MathUtil. A chosen
 * branch runs through runBody, which raises isRepeat on both FlyUtil and C06FlyUtil. The blocks
 * after the if then run through run, which picks GeneralUtil or C06GeneralUtil by the static isC06
 * flag, so that flag must be set before an if runs. A breakS result from a branch is returned
 * upward so that an enclosing loop stops.
 */
package com.lanrinor.mkf.blockly.util;

import android.util.Log;

import com.lanrinor.mkf.common.LogUtil;
import com.lanrinor.mkf.utils.EventMessage;

import java.util.List;

import org.dom4j.Element;
import org.greenrobot.eventbus.EventBus;

public class LogicUtil {
    /** Set on each run: the blocks in and after an if then run on the C06 interpreter. */
    public static boolean isC06 = false;

    /**
     * Runs the blocks in an if's statement as a repeat runs its body, so they neither post the
     * finish nor leave a sleep running behind them. Returns their result, breakS for a break.
     */
    private static double runBody(Element statement) {
        // Both flags are saved and put back rather than cleared. An if nested in a repeat body
        // thus leaves the outer loop's flag true, while an outermost if gets false back, so its
        // own run call can still post the finish.
        boolean wasRepeat = FlyUtil.isRepeat, wasC06Repeat = C06FlyUtil.isRepeat;
        // Both interpreters' flags are raised whatever isC06 holds, so the body runs as a loop
        // body on either path.
        FlyUtil.isRepeat = C06FlyUtil.isRepeat = true;
        double result = run(statement);
        FlyUtil.isRepeat = wasRepeat;
        C06FlyUtil.isRepeat = wasC06Repeat;
        return result;
    }

    /**
     * Runs the blocks in a statement or after an if; with none after it, posts the finish unless
     * a repeat is running.
     */
    private static double run(Element next) {
        // The result of the next chain is returned as it is, so a breakS from a later block still
        // reaches the enclosing loop.
        if (next != null) {
            return isC06 ? C06GeneralUtil.doStatement(next) : GeneralUtil.doStatement(next);
        } else if (!(isC06 ? C06FlyUtil.isRepeat : FlyUtil.isRepeat)) {
            // The finish is posted only at the very end of a top-level chain, and its event name
            // follows isC06.
            EventBus.getDefault().post(new EventMessage(isC06 ? "c06_finishExe" : "finishExe"));
        }
        // Returned both after posting the finish and when a repeat is running, so a caller never
        // reads this as a break.
        return Programing.Break.NbreakS;
    }

    /**
     * logic_null 空值
     */
    public static double logic_null(Element statement){
        // Always 0, so an if whose condition is a null block takes its false path.
        return 0;
    }


    /**
     * Gives 1 only for an inner logic_boolean of FALSE and 0 for TRUE. A nested logic_negate is
     * evaluated but gives 0, and so does logic_null. Other inner types, such as logic_compare, and
     * a missing input also give 0.
     */
    public static double logic_negate(Element statement) {
        double result=0;
        Element value = statement.element("value");
        if(value!=null){
            Element block= value.element("block");
            String blockType=block.attributeValue("type");



            switch (blockType) {
                case "logic_boolean": {
                    double res =LogicUtil.logic_boolean(block);

                    if(res==1){
                        return result;
                    }

                    if(res==0){
                        return 1;
                    }

                    return res;
                }

                case "logic_negate": {
                    logic_negate(block);
                    return result;
                }
                case "logic_null": {
                    return logic_null(block);
                }

            } //end switch

        }
        return result;
    }

    /**
     * logic_boolean
     */
    public static double logic_boolean(Element statement) {

        // The first field child holds the BOOL value, and getStringValue returns its text.
        Element field = statement.element("field");
        String type = field.getStringValue();

        // The match is exact and case-sensitive. Any other text gives 0, the same as FALSE.
        if(type.equals("TRUE")){
            return 1;
        }
        if(type.equals("FALSE")){
            return 0;
        }
        return 0;
    }





    /**
     * 比较两个数值块: EQ, NEQ, LT, LTE, GT, GTE 成立时返回1
     * @param statement
     * @return
     */

    public static double logic_compare(Element statement){

        // With a=3 and b=5, NEQ, LT and LTE give 1 and EQ, GT and GTE give 0. An unknown
        // operator gives 0.
        Element field = statement.element("field");
        String compare=field.getStringValue();


        // Exactly two value inputs are needed. With one input, even LTE returns 0, although 0 <= 0
        // would hold.
        List<Element> values = statement.elements("value");

        if(values.size()!=2 ){
            return 0;
        }

        Element  aa= values.get(0);
        Element  bb= values.get(1);
        // An operand stays 0 when its input has no block or holds a type not listed below. A
        // logic_boolean of TRUE in A is compared as 0, not 1.
        double a=0,b=0;


        Element block = aa.element("block");
        if(block!=null){
            String blockType=block.attributeValue("type");

            switch (blockType) {
                case "math_number": {
                    a= MathUtil.getNum(block);
                    break;
                }

                case "math_arithmetic": {
                    a= MathUtil.math_arithmetic(block);
                    break;
                }
                case "math_single": {
                    a= MathUtil.math_single(block);
                    break;
                }
                case "math_trig": {
                    a= MathUtil.math_trig(block);
                    break;
                }
                case "math_constant": {
                    a= MathUtil.math_constant(block);
                    break;
                }
                case "math_round": {
                    a= MathUtil.round(block);
                    break;
                }

            } //end switch

        }



        Element block1 = bb.element("block");
        if(block1!=null){
            String blockType=block1.attributeValue("type");

            switch (blockType) {
                case "math_number": {
                    b= MathUtil.getNum(block1);
                    break;
                }

                case "math_arithmetic": {
                    b= MathUtil.math_arithmetic(block1);
                    break;
                }
                case "math_single": {
                    b= MathUtil.math_single(block1);
                    break;
                }
                case "math_trig": {
                    b= MathUtil.math_trig(block1);
                    break;
                }
                case "math_constant": {
                    b= MathUtil.math_constant(block1);
                    break;
                }
                case "math_round": {
                    b= MathUtil.round(block1);
                    break;
                }

            } //end switch

        }


        // Doubles are compared exactly, so for EQ two results that differ only in their last bits
        // count as unequal.
        switch (compare) {
            case "EQ":
                return a==b ? 1 : 0;
            case "NEQ":
                return a!=b ? 1 : 0;
            case "LT":
                return a<b ? 1 : 0;
            case "LTE":
                return a<=b ? 1 : 0;
            case "GT":
                return a>b ? 1 : 0;
            case "GTE":
                return a>=b ? 1 : 0;
        }

        return 0;
    }




    /**
     * A condition of 1 runs a DO0 statement and 0 runs the ELSE side. Condition types other than
     * logic_boolean, logic_negate, logic_null, logic_compare and logic_operation leave 0. The
     * blocks after it then run, unless the branch ended in a break.
     */
    public static double controls_ifelse(Element element){

        Element value = element.element("value");

        // The statement children are read by position; an empty statement is not serialized, so
        // either may be missing.
        List<Element> statements = element.elements("statement");

        // Stays 0 when the condition type is not listed, which sends control down the false path.
        double result=0;

        if(value!=null){
            Element block= element.element("value").element("block");




            if(block!=null){
                String blockType=block.attributeValue("type");
                switch (blockType) {
                    case "logic_boolean": {
                        result=logic_boolean(block);
                        break;
                    }
                    case "logic_negate": {
                        result=logic_negate(block);
                        break;
                    }
                    case "logic_null": {
                        result=logic_null(block);
                        break;
                    }
                    case "logic_compare": {
                        result=logic_compare(block);
                        break;
                    }
                    case "logic_operation": {
                        result=logic_operation(block);
                        break;
                    }

                } //end switch

            }

            LogUtil.LOGI("result:"+result+"   statements:"+statements);
            LogUtil.LOGI("result==:"+(result==0)+"   statements.get(0):"+(!statements.isEmpty()));
            // The false path needs an ELSE statement. When the first statement is already named
            // ELSE, it means DO0 was not serialized and ELSE is the only one.
            if(result==0 && !statements.isEmpty()){
                LogUtil.LOGI("result == 0 && statements.get(0) != null");
                LogUtil.LOGI("statements.get(0).attributeValue(\"name\").equals(\"ELSE\"):"+statements.get(0).attributeValue("name").equals("ELSE"));
                // A result other than breakS is dropped, and control falls through to the checks
                // below and then to the next chain.
                if(statements.get(0).attributeValue("name").equals("ELSE")
                        && runBody(statements.get(0))==Programing.Break.breakS){
                    return Programing.Break.breakS;
                }


            }

            // The DO0 body runs only when it is the first statement. If only ELSE was serialized,
            // a true condition runs nothing.
            if(result==1 && !statements.isEmpty()){
                if(statements.get(0).attributeValue("name").equals("DO0")
                        && runBody(statements.get(0))==Programing.Break.breakS){
                    return Programing.Break.breakS;
                }

            }

            else if(result==0 && statements.size()>1){
                LogUtil.LOGI("result == 0 && statewerwqerqwerqwements.get(0) != null");
                if(runBody(statements.get(1))==Programing.Break.breakS){
                    return Programing.Break.breakS;
                }
            }
        }
        else{
            // With no condition input, the block takes the false path and runs the ELSE statement,
            // the last one when it was serialized.
            Element element1 = statements.isEmpty() ? null : statements.get(statements.size()-1);
            if(element1!=null && element1.attributeValue("name").equals("ELSE")
                    && runBody(element1)==Programing.Break.breakS){
                return Programing.Break.breakS;
            }
        }


        // This is reached after any branch that did not end in a break. A break skips the next
        // chain entirely.
        return run(element.element("next"));
    }





    public static double controls_if(Element element){
        // A wrong type only logs the stack trace. Evaluation still goes on with this element.
        if(!element.attributeValue("type").equals("controls_if")) {
            try {
                throw new Exception("element类型不是controls_if");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        double result=0;
        Element value = element.element("value");

        // Only the first statement child is read, which is the body of a single-branch if.
        Element statement = element.element("statement");



        // Without a condition input, the body is skipped, but the blocks after the if still run.
        if(value!=null){
            Element block= element.element("value").element("block");


            if(block!=null){
                String blockType=block.attributeValue("type");


                switch (blockType) {
                    case "logic_boolean": {
                        result=logic_boolean(block);
                        break;
                    }
                    case "logic_negate": {
                        result=logic_negate(block);
                        break;
                    }
                    case "logic_null": {
                        result=logic_null(block);
                        break;
                    }
                    case "logic_compare": {
                        result=logic_compare(block);
                        break;
                    }
                    case "logic_operation": {
                        result=logic_operation(block);
                        break;
                    }

                } //end switch

            }

            Log.i("test", "serialized panduan result:"+result+"  "+statement);
            // The body runs only for exactly 1. A missing condition, or a type that is not
            // listed, leaves 0 and skips it. A break in the body ends the enclosing loop.
            if(result ==1 && statement!=null && runBody(statement)==Programing.Break.breakS){

                return Programing.Break.breakS;
            }


        }


        // The next chain runs whether the body ran, was skipped, or finished without a break.
        return run(element.element("next"));
    }



    // and / or
    public static double logic_operation(Element statement) {
        // The field text selects AND or OR. Any other text gives 0 at the end.
        Element field = statement.element("field");
        String type = field.getStringValue();


        // Exactly two inputs are needed. With a single input, even OR returns 0.
        List<Element> values = statement.elements("value");

        if(values.size()!=2 ){
            return 0;
        }

        Element  aa= values.get(0);
        Element  bb= values.get(1);
        // An operand stays 0 when its input is empty or holds an unlisted type such as logic_null,
        // and 0 counts as false below.
        double a=0,b=0;


        // Both math and logic blocks are accepted, so an operand may be any number rather than
        // just 0 or 1.
        Element block = aa.element("block");
        if(block!=null){
            String blockType=block.attributeValue("type");

            switch (blockType) {
                case "math_number": {
                    a= MathUtil.getNum(block);
                    break;
                }

                case "math_arithmetic": {
                    a= MathUtil.math_arithmetic(block);
                    break;
                }
                case "math_single": {
                    a= MathUtil.math_single(block);
                    break;
                }
                case "math_trig": {
                    a= MathUtil.math_trig(block);
                    break;
                }
                case "math_constant": {
                    a= MathUtil.math_constant(block);
                    break;
                }
                case "math_round": {
                    a= MathUtil.round(block);
                    break;
                }
                case "logic_boolean": {
                    a= logic_boolean(block);
                    break;
                }
                case "logic_compare": {
                    a= logic_compare(block);
                    break;
                }
                case "logic_negate": {
                    a= logic_negate(block);
                    break;
                }
                case "logic_operation": {
                    a= logic_operation(block);
                    break;
                }

            } //end switch



        }



        Element block1 = bb.element("block");
        if(block1!=null){
            String blockType=block1.attributeValue("type");

            switch (blockType) {
                case "math_number": {
                    b= MathUtil.getNum(block1);
                    break;
                }

                case "math_arithmetic": {
                    b= MathUtil.math_arithmetic(block1);
                    break;
                }
                case "math_single": {
                    b= MathUtil.math_single(block1);
                    break;
                }
                case "math_trig": {
                    b= MathUtil.math_trig(block1);
                    break;
                }
                case "math_constant": {
                    b= MathUtil.math_constant(block1);
                    break;
                }
                case "math_round": {
                    b= MathUtil.round(block1);
                    break;
                }
                case "logic_boolean": {
                    b= logic_boolean(block1);
                    break;
                }
                case "logic_compare": {
                    b= logic_compare(block1);
                    break;
                }
                case "logic_negate": {
                    b= logic_negate(block1);
                    break;
                }
                case "logic_operation": {
                    b= logic_operation(block1);
                    break;
                }

            } //end switch

        }


        // Both operands are computed before this test, so neither side is skipped when the other
        // already settles the answer.
        if( type.equals( "AND"  )){

            // Only values above 0 count as true. With a = -2 from a math_number and b = 1, AND
            // gives 0 and OR gives 1.
            if(a>0 && b>0){
                return 1;
            }
            else{
                return 0;
            }
        }
        else if(type.equals("OR")){

            if(a>0 || b>0){
                return 1;
            }
            else{
                return 0;
            }

        }

        return 0;
    }
}
