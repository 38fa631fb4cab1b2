package com.lanrinor.mkf.model;

/**
 * Holds four public int values, throttle, yaw, roll and pitch, all set by the constructor without
 * range checks.
 */
public class MR100Remote {

    public int	throttle;
    public int	yaw;
    public int	roll;
    public int	pitch;

    public MR100Remote(int throttle,int yaw,int roll,int pitch){
        this.throttle=throttle;
        this.yaw=yaw;
        this.roll=roll;
        this.pitch=pitch;
    }
}
