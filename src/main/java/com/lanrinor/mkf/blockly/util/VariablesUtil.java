/*
 * Declares two static no-argument methods whose bodies are empty.
 */
package com.lanrinor.mkf.blockly.util;

public class VariablesUtil {
    public static void getValue(){
    }
    public static void setValue(){
    }
}
