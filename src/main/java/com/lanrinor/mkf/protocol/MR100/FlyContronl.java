package com.lanrinor.mkf.protocol.MR100;

import com.lanrinor.mkf.model.MR100Remote;

/**
 * Builds the UDP packets sent to the MR100 and C06 (MRUdpClient / C06UdpClient, port 9696). Each
 * method returns a new array of exactly the packet's length.
 *
 * <p>Layout, mirroring the header of the frames the drone sends back (processBaseInfo):
 * <pre>
 * [0]      0xFA  start byte
 * [1]      n     payload length in bytes
 * [2]      0     direction: 0 from the app (the drone's frames carry 1)
 * [3]      class 0 system, 1 status request, 2 flight command, 3 program command
 * [4]      id    command within the class
 * [5..]    payload: each argument as a signed 16-bit little-endian integer, in parameter order
 * [5+n]    XOR of bytes 1 .. 4+n
 * </pre>
 * Requests use the class and id of the reply they ask for: heartbeat 0/3, base info 1/0,
 * calibration status 1/4.
 *
 * <pre>
 * 0/3 getHeartData()                  -
 * 1/0 getBaseInfo()                   -
 * 1/4 getBaseCorrectStatus()          -
 * 2/0 getRemoteContronl(remote)       throttle, yaw, roll, pitch (-1000..1000)
 * 2/1 takeOff()                       -
 * 2/2 land()                          -
 * 2/3 emergency()                     -
 * 2/4 getRotate360()                  -
 * 2/5 getAexsSelect(axes)             axes (4, 6 or 8)
 * 2/6 getCorrectCommend(a, b)         a, b
 * 3/1 buzzerControl(state)            state (1 on, 0 off)
 * 3/2 getEngine(motor, speed)         motor (1-8), speed (0-250)
 * 3/3 getDirection(dir, amount)       dir (1 forward, 2 back, 3 left, 4 right, 5 up, 6 down, 7 stop), amount
 * 3/4 getFlyLocation(x, y, z)         x, y, z
 * 3/5 getHeadDir(dir, angle)          dir (1 clockwise, 2 counter-clockwise), angle
 * 3/6 set_ledRGB(index, r, g, b)      index (0-11, 255 all), r, g, b
 * 3/7 set_buzzer(a, b)                a, b
 * </pre>
 */
public class FlyContronl {

    private static final int CLASS_SYSTEM = 0;
    private static final int CLASS_REQUEST = 1;
    private static final int CLASS_FLIGHT = 2;
    private static final int CLASS_PROGRAM = 3;

    private static byte[] frame(int cls, int id, int... args) {
        int n = args.length * 2;
        byte[] data = new byte[6 + n];
        data[0] = (byte) 0xFA;
        data[1] = (byte) n;
        data[2] = 0;
        data[3] = (byte) cls;
        data[4] = (byte) id;
        for (int i = 0; i < args.length; i++) {
            data[5 + i * 2] = (byte) args[i];
            data[6 + i * 2] = (byte) (args[i] >> 8);
        }
        byte check = 0;
        for (int i = 1; i < 5 + n; i++) {
            check ^= data[i];
        }
        data[5 + n] = check;
        return data;
    }

    public static byte[] getHeartData() {
        return frame(CLASS_SYSTEM, 3);
    }

    public static byte[] getBaseInfo() {
        return frame(CLASS_REQUEST, 0);
    }

    public static byte[] getBaseCorrectStatus() {
        return frame(CLASS_REQUEST, 4);
    }

    public static byte[] getRemoteContronl(MR100Remote remote) {
        return frame(CLASS_FLIGHT, 0, remote.throttle, remote.yaw, remote.roll, remote.pitch);
    }

    public static byte[] takeOff() {
        return frame(CLASS_FLIGHT, 1);
    }

    public static byte[] land() {
        return frame(CLASS_FLIGHT, 2);
    }

    public static byte[] emergency() {
        return frame(CLASS_FLIGHT, 3);
    }

    public static byte[] getRotate360() {
        return frame(CLASS_FLIGHT, 4);
    }

    public static byte[] getAexsSelect(int axes) {
        return frame(CLASS_FLIGHT, 5, axes);
    }

    public static byte[] getCorrectCommend(int a, int b) {
        return frame(CLASS_FLIGHT, 6, a, b);
    }

    public static byte[] buzzerControl(int state) {
        return frame(CLASS_PROGRAM, 1, state);
    }

    public static byte[] getEngine(int motor, int speed) {
        return frame(CLASS_PROGRAM, 2, motor, speed);
    }

    public static byte[] getDirection(int dir, int amount) {
        return frame(CLASS_PROGRAM, 3, dir, amount);
    }

    public static byte[] getFlyLocation(int x, int y, int z) {
        return frame(CLASS_PROGRAM, 4, x, y, z);
    }

    public static byte[] getHeadDir(int dir, int angle) {
        return frame(CLASS_PROGRAM, 5, dir, angle);
    }

    public static byte[] set_ledRGB(int index, int r, int g, int b) {
        return frame(CLASS_PROGRAM, 6, index, r, g, b);
    }

    public static byte[] set_buzzer(int a, int b) {
        return frame(CLASS_PROGRAM, 7, a, b);
    }
}
