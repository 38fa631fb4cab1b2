// A stand-in for the Blockly Android library, which no registry here serves.
package com.lanrinor.mkf.blockly.model;

/**
 * Thrown when a program cannot be read from or written as Blockly XML.
 */
public class BlocklySerializerException extends Exception {
    public BlocklySerializerException(String message) {
        super(message);
    }

    public BlocklySerializerException(String message, Throwable cause) {
        super(message, cause);
    }
}
