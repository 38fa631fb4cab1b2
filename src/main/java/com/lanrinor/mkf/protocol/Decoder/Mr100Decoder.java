/*
 * Reads unsigned integers from bytes: one byte, or two little-endian bytes, so 0x34 then 0x12
 * gives 0x1234.
 */
package com.lanrinor.mkf.protocol.Decoder;

public class Mr100Decoder {

    public static int getInt1(byte[] bytes, int offset) {

        return bytes[offset] & 255;
    }

    public static int getInt2(byte[] bytes, int offset) {

        return ((bytes[offset + 1] & 255) << 8) + (bytes[offset] & 255);
    }
}
