/*
 * Evaluates a tree of math blocks, held as dom4j XML elements, to a single double by recursive
 * descent. Each evaluator reads its operator name from its first "field" child and each operand
 * from a "value" child. If that input holds a "block", the evaluator switches on the block's type
 * attribute and calls the matching evaluator, which may recurse further. Otherwise it parses the
 * number in the input's "shadow" field. The methods share no state and write only to the Android
 * log. A type mismatch on entry prints a stack trace, and evaluation then goes on.
 */
package com.lanrinor.mkf.blockly.util;

import android.util.Log;

import java.util.List;

import org.dom4j.Element;

public class MathUtil {

    /**
     * Returns the text of the first "field" child parsed with Double.valueOf, so "3.5" gives 3.5.
     * Non-numeric text throws NumberFormatException. A wrong type attribute is reported only by
     * the printed stack trace, and parsing still runs.
     */
    public static double getNum(Element e){
        if(!e.attributeValue("type").equals(Programing.Math.math_number)){
            try {
                throw new Exception("element类型不是"+Programing.Math.math_number);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        double a = Double.valueOf(e.element("field").getStringValue());
        Log.i("test","serialized getNum:"+a);
        return a;
    }
    /**
     * Needs at least two "value" children, because get(1) throws IndexOutOfBoundsException
     * otherwise. The left operand is evaluated in full, including any nested blocks, before the
     * right one.
     */
    public static double math_arithmetic(Element e){
        if(!e.attributeValue("type").equals(Programing.Math.math_arithmetic)){
            try {
                throw new Exception("element类型不是"+Programing.Math.math_arithmetic);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        double result = 0;
        // The children come back in document order, so the first "value" is the left operand. For
        // MINUS, DIVIDE and POWER the order matters.
        List<Element> values = e.elements("value");
        String op_str = e.element("field").getStringValue();
        Element value1 = values.get(0);
        Element value2 = values.get(1);
        double resultA = 0;
        // A block plugged into the input takes precedence over the shadow default.
        Element temp = value1.element("block");
        if (temp != null) {
            // A child type not listed here, for example math_number_hundredths, matches no case
            // and leaves the operand at 0.
            switch (temp.attributeValue("type")){
                case Programing.Math.math_constant:
                    resultA = math_constant(temp);
                    break;
                case Programing.Math.math_number:
                    resultA = getNum(temp);
                    break;
                case Programing.Math.math_arithmetic:
                    resultA = math_arithmetic(temp);
                    break;
                case Programing.Math.math_trig:
                    resultA = math_trig(temp);
                    break;
                case Programing.Math.math_single:
                    resultA = math_single(temp);
                    break;
                case Programing.Math.math_round:
                    resultA = round(temp);
                    break;
            }
        }else {
            // Used only when no block is plugged in. If the input has no "shadow" either,
            // element() returns null and the chained call throws NullPointerException.
            resultA = Double.valueOf(value1.element("shadow").element("field").getStringValue());
            Log.i("test","serialized resultA:"+resultA);
        }
        double resultB = 0;
        temp = value2.element("block");
        if (temp != null) {
            switch (temp.attributeValue("type")){
                case Programing.Math.math_constant:
                    resultB = math_constant(temp);
                    break;
                case Programing.Math.math_number:
                    resultB = getNum(temp);
                    break;
                case Programing.Math.math_arithmetic:
                    resultB = math_arithmetic(temp);
                    break;
                case Programing.Math.math_trig:
                    resultB = math_trig(temp);
                    break;
                case Programing.Math.math_single:
                    resultB = math_single(temp);
                    break;
                case Programing.Math.math_round:
                    resultB = round(temp);
                    break;
            }
        }else {
            resultB = Double.valueOf(value2.element("shadow").element("field").getStringValue());
            Log.i("test","serialized resultB:"+resultB);
        }

        // Any operator other than these five leaves the result at 0.
        switch (op_str) {
            case "ADD":
                result = resultA + resultB;
                break;
            case "MINUS":
                result = resultA - resultB;
                break;
            case "MULTIPLY":
                result = resultA * resultB;
                break;
            case "DIVIDE":
                // Double division never throws: 1 / 0 gives Infinity and 0 / 0 gives NaN.
                result = resultA / resultB;
                break;
            case "POWER":
                // For example, 2 POWER 10 gives 1024.0, and a negative base with a fractional
                // exponent gives NaN.
                result = Math.pow(resultA, resultB);
                break;
        }
        return result;
    }
    /**
     * PI, E, GOLDEN_RATIO, SQRT2, SQRT1_2 and INFINITY are recognised. Any other constant name
     * yields 0.
     */
    public static double math_constant(Element e){
        if(!e.attributeValue("type").equals(Programing.Math.math_constant)){
            try {
                throw new Exception("element类型不是"+Programing.Math.math_constant);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        double result = 0;
        // The constant name is the block's only input, so this block is always a leaf of the
        // expression tree.
        String op_str = e.element("field").getStringValue();
        switch (op_str) {
            case "PI":      // pi

                result =  Math.PI;
                break;
            case "E":      // e

                result =  Math.E;
                break;
            case "GOLDEN_RATIO":

                // Evaluates to about 1.618.
                result =  (1 + Math.sqrt(5)) / 2;
                break;
            case "SQRT2":

                result =  Math.sqrt(2);
                break;
            case "SQRT1_2":

                result =  Math.sqrt(0.5);
                break;
            case "INFINITY":

                result =  Double.POSITIVE_INFINITY;
                break;
        }

        return result;
    }
    /**
     * Angles are in degrees, as in the block language, so an input of 90 gives SIN 1 and ASIN of 1
     * gives 90. ASIN and ACOS return NaN outside [-1, 1].
     */
    public static double math_trig(Element e){
        // This method has no type check. It needs a "value" child, or the chained call throws
        // NullPointerException.
        Element temp = e.element("value").element("block");
        String op_str = e.element("field").getStringValue();
        double result = 0;
        if (temp != null) {
            switch (temp.attributeValue("type")){
                case Programing.Math.math_constant:
                    result = math_constant(temp);
                    break;
                case Programing.Math.math_number:
                    result = getNum(temp);
                    break;
                case Programing.Math.math_arithmetic:
                    result = math_arithmetic(temp);
                    break;
                case Programing.Math.math_trig:
                    result = math_trig(temp);
                    break;
                case Programing.Math.math_single:
                    result = math_single(temp);
                    break;
                case Programing.Math.math_round:
                    result = round(temp);
                    break;
            }
            // The angle conversion runs only after the operand is fully evaluated. For example,
            // SIN of (ASIN of 1) first gives 90, and sin of 90 degrees then gives 1.
            switch (op_str) {
                case "SIN":

                    result =  Math.sin(Math.toRadians(result));
                    break;
                case "COS":

                    result =  Math.cos(Math.toRadians(result));
                    break;
                case "TAN":

                    // TAN of 90 gives a very large finite value, about 1.6e16, not Infinity,
                    // because the converted angle is not exactly pi/2.
                    result =  Math.tan(Math.toRadians(result));
                    break;
                case "ASIN":

                    result =  Math.toDegrees(Math.asin(result));
                    break;
                case "ACOS":

                    result =  Math.toDegrees(Math.acos(result));
                    break;
                case "ATAN":

                    result =  Math.toDegrees(Math.atan(result));
                    break;
            }
        }else {
            // Same six operators as above, but each case parses the shadow text itself. An unknown
            // operator leaves 0 without reading the input.
            switch (op_str) {
                case "SIN":

                    result =  Math.sin(Math.toRadians(Double.valueOf(e.element("value").element("shadow").element("field").getStringValue())));
                    break;
                case "COS":

                    result =  Math.cos(Math.toRadians(Double.valueOf(e.element("value").element("shadow").element("field").getStringValue())));
                    break;
                case "TAN":

                    result =  Math.tan(Math.toRadians(Double.valueOf(e.element("value").element("shadow").element("field").getStringValue())));
                    break;
                case "ASIN":

                    result =  Math.toDegrees(Math.asin(Double.valueOf(e.element("value").element("shadow").element("field").getStringValue())));
                    break;
                case "ACOS":

                    result =  Math.toDegrees(Math.acos(Double.valueOf(e.element("value").element("shadow").element("field").getStringValue())));
                    break;
                case "ATAN":

                    result =  Math.toDegrees(Math.atan(Double.valueOf(e.element("value").element("shadow").element("field").getStringValue())));
                    break;
            }
        }
        return result;

    }
    /**
     * Rounds its operand in one of three modes, taking the operand from a plugged-in block or else
     * from the shadow value. An unknown mode returns 0.
     */
    public static double round(Element e){
        if(!e.attributeValue("type").equals(Programing.Math.math_round)){
            try {
                throw new Exception("element类型不是"+Programing.Math.math_round);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        double result = 0;
        String op_str = e.element("field").getStringValue();
        Element temp = e.element("value").element("block");
        Log.i("test","serialized temp:"+temp);
        if (temp != null) {
            switch (temp.attributeValue("type")){
                case Programing.Math.math_constant:
                    result = math_constant(temp);
                    break;
                case Programing.Math.math_number:
                    result = getNum(temp);
                    break;
                case Programing.Math.math_arithmetic:
                    result = math_arithmetic(temp);
                    break;
                case Programing.Math.math_trig:
                    result = math_trig(temp);
                    break;
                case Programing.Math.math_single:
                    result = math_single(temp);
                    break;
                case Programing.Math.math_round:
                    result = round(temp);
                    break;
            }
            switch (op_str) {
                case "ROUND":

                    // Math.round rounds half up and returns a long that is widened back to double.
                    // So 2.5 gives 3.0, -2.5 gives -2.0, and NaN gives 0.0.
                    result =  Math.round(result);
                    break;
                case "ROUNDUP":

                    // Ceiling of -1.2 is -1.0, while ROUNDDOWN below takes the floor, so -1.2
                    // gives -2.0.
                    result =  Math.ceil(result);
                    break;
                case "ROUNDDOWN":

                    result =  Math.floor(result);
                    break;
            }
        }else {
            // This path reads the shadow text only inside the matching case, so an unknown mode
            // leaves 0.
            switch (op_str) {
                case "ROUND":

                    result =  Math.round(Double.valueOf(e.element("value").element("shadow").element("field").getStringValue()));
                    Log.i("test","serialized temp:"+result);
                    break;
                case "ROUNDUP":

                    result =  Math.ceil(Double.valueOf(e.element("value").element("shadow").element("field").getStringValue()));
                    break;
                case "ROUNDDOWN":

                    result =  Math.floor(Double.valueOf(e.element("value").element("shadow").element("field").getStringValue()));
                    break;
            }
        }

        return result;

    }
    /**
     * Evaluates every math_single operator: ROOT, ABS, LN, LOG10, EXP, POW10 and NEG.
     */
    public static double math_single(Element e){
        double result = 0;
        // Like math_trig, there is no type check here, and a missing "value" child throws
        // NullPointerException.
        Element temp = e.element("value").element("block");
        String op_str = e.element("field").getStringValue();
        if (temp != null) {
            switch (temp.attributeValue("type")){
                case Programing.Math.math_constant:
                    result = math_constant(temp);
                    break;
                case Programing.Math.math_number:
                    result = getNum(temp);
                    break;
                case Programing.Math.math_arithmetic:
                    result = math_arithmetic(temp);
                    break;
                case Programing.Math.math_trig:
                    result = math_trig(temp);
                    break;
                case Programing.Math.math_single:
                    result = math_single(temp);
                    break;
                case Programing.Math.math_round:
                    result = round(temp);
                    break;
            }
            switch (op_str) {
                case "ROOT":

                    // The square root of a negative operand is NaN.
                    result =  Math.sqrt(result);
                    break;
                case "ABS":

                    result =  Math.abs(result);
                    break;
                case "LN":      // log1p(x - 1) == ln(x)

                    result =  Math.log1p(result-1);
                    break;
                case "LOG10":

                    // LOG10 of 0 is -Infinity, and of a negative number NaN.
                    result =  Math.log10(result);
                    break;
                case "EXP":

                    result =  Math.exp(result);
                    break;
                case "POW10":

                    // POW10 of -2 gives 0.01.
                    result =  Math.pow(10,result);
                    break;
                case "NEG":

                    result =  -result;
                    break;
            }
        }else {
            switch (op_str) {
                case "ROOT":

                    result =  Math.sqrt(Double.valueOf(e.element("value").element("shadow").element("field").getStringValue()));
                    break;
                case "ABS":

                    result =  Math.abs(Double.valueOf(e.element("value").element("shadow").element("field").getStringValue()));
                    break;
                case "LN":      // log1p(x - 1) == ln(x)

                    result =  Math.log1p(Double.valueOf(e.element("value").element("shadow").element("field").getStringValue())-1);
                    break;
                case "LOG10":

                    result =  Math.log10(Double.valueOf(e.element("value").element("shadow").element("field").getStringValue()));
                    break;
                case "EXP":

                    result =  Math.exp(Double.valueOf(e.element("value").element("shadow").element("field").getStringValue()));
                    break;
                case "POW10":

                    result =  Math.pow(10,Double.valueOf(e.element("value").element("shadow").element("field").getStringValue()));
                    break;
                case "NEG":

                    // The parsed Double is unboxed before negation, so "4" gives -4.0.
                    result =  -Double.valueOf(e.element("value").element("shadow").element("field").getStringValue());
                    break;
            }
        }


        return result;

    }
}
