/*
 * Builds a new 8-byte command frame on each call. Byte 0 is always 0xbb, bytes 1 to 6 carry the
 * payload and byte 7 is the XOR of bytes 1 to 6. The fixed commands leave bytes 1 to 5 at zero and
 * differ only in byte 6. The three control builders pack roll and pitch, each shifted by the
 * static trims read from C05PresenterImpl, plus yaw and throttle, and differ only in the byte 6
 * flag (1, 3 or 0). Nothing is stored here, and every call reads the trims afresh.
 */
package com.lanrinor.mkf.common;

import com.lanrinor.mkf.presenter.C05PresenterImpl;

public class Controler {

    /**
     * 校正命令
     */
    public static byte[] calibration() {
        byte[] buf = new byte[8];
        buf[0] = (byte) 0xbb;
        buf[1] = 0x00;
        buf[2] = 0x00;
        buf[3] = 0x00;
        buf[4] = 0x00;
        buf[5] = 0x00;
        buf[6] = 0x08;
        // With bytes 1 to 5 zero, the checksum equals byte 6, here 0x08.
        buf[7] = (byte) ((buf[1] ^ buf[2] ^ buf[3] ^ buf[4] ^ buf[5] ^ buf[6]) & 0xff);
        return buf;
    }

    /**
     * Yields the same bytes as fourAxes and lock, all zero after the 0xbb header.
     */
    public static byte[] calibrationRestore() {
        byte[] buf = new byte[8];
        buf[0] = (byte) 0xbb;
        buf[1] = 0x00;
        buf[2] = 0x00;
        buf[3] = 0x00;
        buf[4] = 0x00;
        buf[5] = 0x00;
        buf[6] = 0x00;
        buf[7] = (byte) ((buf[1] ^ buf[2] ^ buf[3] ^ buf[4] ^ buf[5] ^ buf[6]) & 0xff);
        return buf;
    }

    /**
     * 8轴模式
     */
    public static byte[] eightAxes() {
        byte[] buf = new byte[8];
        buf[0] = (byte) 0xbb;
        buf[1] = 0x00;
        buf[2] = 0x00;
        buf[3] = 0x00;
        buf[4] = 0x00;
        buf[5] = 0x00;
        buf[6] = 0x20;
        buf[7] = (byte) ((buf[1] ^ buf[2] ^ buf[3] ^ buf[4] ^ buf[5] ^ buf[6]) & 0xff);
        return buf;
    }

    /**
     * 4轴模式
     */
    public static byte[] fourAxes() {
        byte[] buf = new byte[8];
        buf[0] = (byte) 0xbb;
        buf[1] = 0x00;
        buf[2] = 0x00;
        buf[3] = 0x00;
        buf[4] = 0x00;
        buf[5] = 0x00;
        buf[6] = 0x00;
        buf[7] = (byte) ((buf[1] ^ buf[2] ^ buf[3] ^ buf[4] ^ buf[5] ^ buf[6]) & 0xff);
        return buf;
    }

    public static byte[] getControlCommand(int xRoll, int yThrottle, int yPitch, int yawRate) {
        byte[] msg = new byte[8];
        msg[0] = (byte) 0xbb;
        // The byte cast keeps the low 8 bits, so the sum wraps: roll 130 with a zero trim is sent
        // as 0x82, and a sum of 300 wraps to 0x2C.
        msg[1] = (byte) (xRoll + C05PresenterImpl.microRoll);
        msg[2] = (byte) (yPitch + C05PresenterImpl.microPitch);
        msg[3] = (byte) yawRate;
        msg[4] = (byte) yThrottle;
        msg[5] = (byte) 0;
        msg[6] = (byte) 1;
        // XOR of the sign-extended bytes masked with 255 equals the XOR of their unsigned values:
        // with zero trims, roll, pitch and yaw 0x80, throttle 0 and flag 1, it is 0x80 ^ 0x80 ^
        // 0x80 ^ 0x01 = 0x81.
        msg[7] = (byte) ((msg[1] ^ msg[2] ^ msg[3] ^ msg[4] ^ msg[5] ^ msg[6]) & 255);
        return msg;
    }




    public static byte[] getControlCommandFixHeight(int xRoll, int yThrottle, int yPitch, int yawRate) {
        byte[] msg = new byte[8];
        msg[0] = (byte) 0xbb;
        msg[1] = (byte) (xRoll + C05PresenterImpl.microRoll);
        msg[2] = (byte) (yPitch + C05PresenterImpl.microPitch);
        msg[3] = (byte) yawRate;
        msg[4] = (byte) yThrottle;
        msg[5] = (byte) 0;
        // Same layout as getControlCommand except that the byte 6 flag is 3.
        msg[6] = (byte) 3;
        msg[7] = (byte) ((msg[1] ^ msg[2] ^ msg[3] ^ msg[4] ^ msg[5] ^ msg[6]) & 255);
        return msg;
    }



    public static byte[] getControlCommandLock(int xRoll, int yThrottle, int yPitch, int yawRate) {
        byte[] msg = new byte[8];
        msg[0] = (byte) 0xbb;
        msg[1] = (byte) (xRoll + C05PresenterImpl.microRoll);
        msg[2] = (byte) (yPitch + C05PresenterImpl.microPitch);
        msg[3] = (byte) yawRate;
        msg[4] = (byte) yThrottle;
        msg[5] = (byte) 0;
        // Flag 0 here, the same byte 6 value that the lock frame carries.
        msg[6] = (byte) 0;
        msg[7] = (byte) ((msg[1] ^ msg[2] ^ msg[3] ^ msg[4] ^ msg[5] ^ msg[6]) & 255);
        return msg;
    }

    private static int getNagative(int num) {
        return num - 256;
    }

    /**
     * 锁定
     */
    public static byte[] lock() {
        byte[] buf = new byte[8];
        buf[0] = (byte) 0xbb;
        buf[1] = 0x00;
        buf[2] = 0x00;
        buf[3] = 0x00;
        buf[4] = 0x00;
        buf[5] = 0x00;
        buf[6] = 0x00;
        buf[7] = (byte) ((buf[1] ^ buf[2] ^ buf[3] ^ buf[4] ^ buf[5] ^ buf[6]) & 0xff);
        return buf;
    }

    /**
     * 6轴模式
     */
    public static byte[] sixAxes() {
        byte[] buf = new byte[8];
        buf[0] = (byte) 0xbb;
        buf[1] = 0x00;
        buf[2] = 0x00;
        buf[3] = 0x00;
        buf[4] = 0x00;
        buf[5] = 0x00;
        buf[6] = 0x40;
        buf[7] = (byte) ((buf[1] ^ buf[2] ^ buf[3] ^ buf[4] ^ buf[5] ^ buf[6]) & 0xff);
        return buf;
    }

    /**
     * 解锁
     */
    public static byte[] unlock() {
        byte[] buf = new byte[8];
        buf[0] = (byte) 0xbb;
        buf[1] = 0x00;
        buf[2] = 0x00;
        buf[3] = 0x00;
        buf[4] = 0x00;
        buf[5] = 0x00;
        // Only byte 6 is set, so the checksum is 0x01.
        buf[6] = 0x01;
        buf[7] = (byte) ((buf[1] ^ buf[2] ^ buf[3] ^ buf[4] ^ buf[5] ^ buf[6]) & 0xff);
        return buf;
    }
}
