package com.lanrinor.mkf.common;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * C01 flight values and their wire form. The framing chosen is the public MultiWii Serial Protocol
 * v1: to the drone "$M<" len cmd payload crc, from the drone "$M>" len cmd payload crc, where crc is
 * the XOR of len, cmd and every payload byte, and 16-bit values go little-endian.
 * Sent (Protocol.control, each round of C01ViewPresenterImpl.sendContronl):
 * - MSP_SET_RAW_RC 200: 8 uint16 channels roll, pitch, yaw, throttle, then AUX1 armed, AUX2
 *   headless, AUX3 altitude hold, AUX4 launched (2000 on, 1000 off).
 * - MSP_ACC_CALIBRATION 205, no payload, once after the calibrate button.
 * - MSP_ATTITUDE 108 and MSP_ANALOG 110 requests, no payload.
 * Received (Protocol.receive):
 * - MSP_ATTITUDE 108: int16 angx (roll) and angy (pitch) in 0.1 degree, int16 heading in degrees.
 * - MSP_ANALOG 110: uint8 vbat in 0.1 V first.
 */
public class Protocol {
    public static final int MSP_ATTITUDE = 108;
    public static final int MSP_ANALOG = 110;
    public static final int MSP_SET_RAW_RC = 200;
    public static final int MSP_ACC_CALIBRATION = 205;

    /** Stick channels, 1000..2000, 1500 centred. */
    public static int yaw, throttle, pitch, roll;

    /** Last attitude in degrees and battery voltage in volts reported by the drone. */
    public static float pitchAng, rollAng, yawAng, voltage;

    private static byte[] received = new byte[0];

    /** The bytes one send round writes: the RC channels, the calibration if asked, the two requests. */
    public static byte[] control(boolean armed, boolean headless, boolean altHold, boolean launched, boolean calibrate) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame(out, MSP_SET_RAW_RC, roll, pitch, yaw, throttle,
                aux(armed), aux(headless), aux(altHold), aux(launched));
        if (calibrate) {
            frame(out, MSP_ACC_CALIBRATION);
        }
        frame(out, MSP_ATTITUDE);
        frame(out, MSP_ANALOG);
        return out.toByteArray();
    }

    private static int aux(boolean on) {
        return on ? 2000 : 1000;
    }

    /** Appends one "$M<" frame carrying the values as uint16. */
    public static void frame(ByteArrayOutputStream out, int cmd, int... values) {
        int crc = (values.length * 2) ^ cmd;
        out.write('$');
        out.write('M');
        out.write('<');
        out.write(values.length * 2);
        out.write(cmd);
        for (int v : values) {
            out.write(v & 0xFF);
            out.write((v >> 8) & 0xFF);
            crc ^= (v & 0xFF) ^ ((v >> 8) & 0xFF);
        }
        out.write(crc & 0xFF);
    }

    /**
     * Feeds bytes from the drone. A frame may span several calls; the unfinished tail is kept.
     * Returns true when an attitude or analog reply was applied.
     */
    public static boolean receive(byte[] data) {
        byte[] buf = Arrays.copyOf(received, received.length + data.length);
        System.arraycopy(data, 0, buf, received.length, data.length);
        boolean updated = false;
        int i = 0;
        while (buf.length - i >= 6) {
            if (buf[i] != '$' || buf[i + 1] != 'M' || buf[i + 2] != '>') {
                i++;
                continue;
            }
            int len = buf[i + 3] & 0xFF;
            if (buf.length - i < len + 6) {
                break;
            }
            int cmd = buf[i + 4] & 0xFF;
            int crc = 0;
            for (int k = i + 3; k < i + 5 + len; k++) {
                crc ^= buf[k];
            }
            ByteBuffer payload = ByteBuffer.wrap(buf, i + 5, len).order(ByteOrder.LITTLE_ENDIAN);
            if ((crc & 0xFF) == (buf[i + 5 + len] & 0xFF)) {
                if (cmd == MSP_ATTITUDE && len >= 6) {
                    rollAng = payload.getShort() / 10f;
                    pitchAng = payload.getShort() / 10f;
                    yawAng = payload.getShort();
                    updated = true;
                } else if (cmd == MSP_ANALOG && len >= 1) {
                    voltage = (payload.get() & 0xFF) / 10f;
                    updated = true;
                }
            }
            i += len + 6;
        }
        received = Arrays.copyOfRange(buf, i, buf.length);
        return updated;
    }
}
