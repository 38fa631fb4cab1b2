package com.lanrinor.mkf.model;

/**
 * Plain mutable holder for one device status snapshot: three float arrays for attitude, velocity
 * and position, integer status, mode, battery capacity and voltage, and flags for
 * over-temperature, charging and armed. Values go in only through setters and come out through
 * getters, and nothing is computed or validated.
 */
public class Mr100BasicInfo {
    /**
     * The arrays are stored and returned by reference, so changing an array passed to a setter or
     * returned by a getter also changes this object's state.
     */
    private float[] attitude;// 姿态
    private float[] velocity;
    private float[] position;// 位置
    private int status;
    private int mode;
    private int capacity; // 电池剩余容量
    private int voltage; // 电池电压
    // 电池温度高于设定值报警标志，如果是true，表示设备温度过高。
    private boolean temperature;
    private boolean charge;// 是否正在充电
    private boolean armed;

    public float[] getAttitude() {
        return attitude;
    }

    public int getCapacity() {
        return capacity;
    }

    public int getMode() {
        return mode;
    }

    public float[] getPosition() {
        return position;
    }

    public int getStatus() {
        return status;
    }

    public float[] getVelocity() {
        return velocity;
    }

    public int getVoltage() {
        return voltage;
    }

    public boolean isArmed() {
        return armed;
    }

    public boolean isCharge() {
        return charge;
    }

    public boolean isTemperature() {
        return temperature;
    }

    public void setArmed(boolean armed) {
        this.armed = armed;
    }

    public void setAttitude(float[] attitude) {
        this.attitude = attitude;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public void setCharge(boolean charge) {
        this.charge = charge;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPosition(float[] position) {
        this.position = position;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTemperature(boolean temperature) {
        this.temperature = temperature;
    }

    public void setVelocity(float[] velocity) {
        this.velocity = velocity;
    }

    public void setVoltage(int voltage) {
        this.voltage = voltage;
    }

    @Override
    public String toString() {
        // Reads indices 0 to 2 of attitude, velocity and position, so all three must already hold
        // arrays of length three or more; a null array throws NullPointerException and a shorter
        // one throws ArrayIndexOutOfBoundsException.
        return "AwlinkBasicInfo{" + "attitude=" + attitude[0] + "|"
                + attitude[1] + "|" + attitude[2] + ", velocity=" + velocity[0]
                + "|" + velocity[1] + "|" + velocity[2] + ", position="
                + position[0] + "|" + position[1] + "|" + position[2]
                + ", status=" + status + ", mode=" + mode + ", capacity="
                + capacity + ", voltage=" + voltage + ", temperature="
                + temperature + ", charge=" + charge + ", armed=" + armed + '}';
    }
}
