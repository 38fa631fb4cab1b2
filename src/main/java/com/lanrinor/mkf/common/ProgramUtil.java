/*
 * Builds 8-byte command frames for a microcontroller in programming mode. Each frame holds 0xCC, a
 * type byte, three data bytes, two zero bytes and an XOR checksum. Helpers pack eight flags into a
 * byte and split a short into two bytes, and getProgramingBufferXYZ uses the latter. The public
 * static fields are process-wide state shared by all callers.
 */
package com.lanrinor.mkf.common;

/**
 * 脚本工具类
 */
public class ProgramUtil {
    public static byte defaultX = 127;
    public static byte defaultY = 127;
    public static byte defaultZ = 127;

    public static int type;
    public static int data;

    public static boolean M1;
    public static boolean M2;
    public static boolean M3;
    public static boolean M4;
    public static boolean M5;
    public static boolean M6;
    public static boolean M7;
    public static boolean M8;
    public static boolean lock = true;
    public static boolean buzzer;
    public static short colorR;
    public static short colorG;
    public static short colorB;

    /*
     *  将bit 放入byte 中
     */
    public static byte get8BitByte(boolean D0, boolean D1, boolean D2, boolean D3, boolean D4, boolean D5, boolean D6, boolean D7) {
        // D0 is the least significant bit; D0 and D7 set give 0x81, logged as -127.
        byte b0 = (byte) (D0 ? 1 : 0);
        byte b1 = (byte) ((D1 ? 1 : 0) << 1);
        byte b2 = (byte) ((D2 ? 1 : 0) << 2);
        byte b3 = (byte) ((D3 ? 1 : 0) << 3);
        byte b4 = (byte) ((D4 ? 1 : 0) << 4);
        byte b5 = (byte) ((D5 ? 1 : 0) << 5);
        byte b6 = (byte) ((D6 ? 1 : 0) << 6);
        byte b7 = (byte) ((D7 ? 1 : 0) << 7);
        byte b = (byte) (b0 | b1 | b2 | b7 | b6 | b5 | b4 | b3);
        LogUtil.LOGI("udp short result:" + b);
        return b;
    }

    /*
    * 获取 短整型的byte数组
    */
    public static byte[] getByteArray(short data) {
        byte[] result = new byte[2];
        // High byte first: 0x1234 gives {0x12, 0x34}, and -1 gives {-1, -1}.
        result[0] = (byte) ((data & 0xFF00) >> 8);
        result[1] = (byte) (data & 0xFF);
        return result;
    }

    /*
     *  编程模式单片机指令
     *  type :指令类型
     *  data :脚本同步数据
     *  param num 1 or 3
     */
    public static byte[] getProgramingBuffer(int type, int... data) {
        byte[] buffer = new byte[8];
        buffer[0] = (byte) 0xCC;
        buffer[1] = (byte) type;
        // Each int keeps only its low 8 bits (300 becomes 44). Any count other than three uses
        // data[0] alone, and passing no values throws ArrayIndexOutOfBoundsException.
        if (data.length == 3) {
            buffer[2] = (byte) data[0];
            buffer[3] = (byte) data[1];
            buffer[4] = (byte) data[2];
        } else {
            buffer[2] = (byte) data[0];
            buffer[3] = (byte) 0;
            buffer[4] = (byte) 0;
        }
        buffer[5] = (byte) 0;
        buffer[6] = (byte) 0;
        // XOR of bytes 1 to 6; type 0x01 with data 0x02 gives checksum 0x03.
        buffer[7] = (byte) ((buffer[5]^((buffer[1]^buffer[2]) ^ buffer[3] ^ buffer[4])^buffer[6]) & 0xFF);
        return buffer;
    }

    /*
     *  XYZ脚本模式单片机指令
     *  type :指令类型
     *  data :脚本同步数据
     */
    public static byte[] getProgramingBufferXYZ(int type, short... data) {
        byte[] buffer = new byte[8];
        buffer[0] = (byte) 0xCC;
        buffer[1] = (byte) type;
        // data[0] is read before the length check, so at least one value is required.
        byte[] databuf = getByteArray(data[0]);
        if (data.length == 3) {
            // With three values only the low byte of each short is kept; with one, its two bytes
            // fill buffer[2] and buffer[3], high byte first.
            buffer[2] = (byte) data[0];
            buffer[3] = (byte) data[1];
            buffer[4] = (byte) data[2];
        } else {
            buffer[2] = databuf[0];
            buffer[3] = databuf[1];
            buffer[4] = (byte) 0;
        }
        buffer[5] = (byte) 0;
        buffer[6] = (byte) 0;
        buffer[7] = (byte) ((buffer[5]^((buffer[1]^buffer[2]) ^ buffer[3] ^ buffer[4])^buffer[6]) & 0xFF);
        return buffer;
    }
}
