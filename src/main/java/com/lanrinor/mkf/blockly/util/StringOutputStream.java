/*
 * Collects written bytes into a string buffer. Each byte becomes one char of the same code, so
 * multi-byte encodings are not combined.
 */
package com.lanrinor.mkf.blockly.util;

import java.io.OutputStream;

public class StringOutputStream extends OutputStream {

    private final StringBuffer mBuffer = new StringBuffer();

    @Override
    public void write (int oneByte) {
        mBuffer.append ((char) oneByte);
    }

    @Override
    public String toString () {
        return mBuffer.toString ();
    }
}
