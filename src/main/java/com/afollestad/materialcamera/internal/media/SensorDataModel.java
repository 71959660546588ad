/*
 * Bundles fourteen double readings taken at capture time: three-axis acceleration, rotation rate
 * and magnetic field, the yaw, pitch and roll angles, screen brightness and heading. Each has a
 * plain getter and setter with no range check or unit conversion, so values come back exactly as
 * stored.
 */
package com.afollestad.materialcamera.internal.media;

import java.io.Serializable;

/**
 * The device's sensor readings at capture time.
 */
public class SensorDataModel implements Serializable {

    /**
     * Every field is a primitive double, so an unset reading reads as 0.0 and cannot be told from
     * a real zero.
     */
    private double accelerationX;
    private double accelerationY;
    private double accelerationZ;
    /**
     * Units are whatever the caller stored, and nothing here converts them.
     */
    private double rotationRateX;
    private double rotationRateY;
    private double rotationRateZ;
    private double magneticFieldX;
    private double magneticFieldY;
    private double magneticFieldZ;
    /**
     * Yaw, pitch and roll are stored apart from heading and the magnetic values. Nothing here
     * derives one from another.
     */
    private double yaw;
    private double pitch;
    private double roll;
    /**
     * Brightness is one more double, with no range enforced.
     */
    private double screenBrightness;
    private double heading;

    public double getAccelerationX() {
        return accelerationX;
    }

    public void setAccelerationX(double accelerationX) {
        this.accelerationX = accelerationX;
    }
    public double getAccelerationY() {
        return accelerationY;
    }

    public void setAccelerationY(double accelerationY) {
        this.accelerationY = accelerationY;
    }
    public double getAccelerationZ() {
        return accelerationZ;
    }

    public void setAccelerationZ(double accelerationZ) {
        this.accelerationZ = accelerationZ;
    }
    public double getRotationRateX() {
        return rotationRateX;
    }

    public void setRotationRateX(double rotationRateX) {
        this.rotationRateX = rotationRateX;
    }
    public double getRotationRateY() {
        return rotationRateY;
    }

    public void setRotationRateY(double rotationRateY) {
        this.rotationRateY = rotationRateY;
    }
    public double getRotationRateZ() {
        return rotationRateZ;
    }

    public void setRotationRateZ(double rotationRateZ) {
        this.rotationRateZ = rotationRateZ;
    }
    public double getMagneticFieldX() {
        return magneticFieldX;
    }

    public void setMagneticFieldX(double magneticFieldX) {
        this.magneticFieldX = magneticFieldX;
    }
    public double getMagneticFieldY() {
        return magneticFieldY;
    }

    public void setMagneticFieldY(double magneticFieldY) {
        this.magneticFieldY = magneticFieldY;
    }
    public double getMagneticFieldZ() {
        return magneticFieldZ;
    }

    public void setMagneticFieldZ(double magneticFieldZ) {
        this.magneticFieldZ = magneticFieldZ;
    }
    public double getYaw() {
        return yaw;
    }

    public void setYaw(double yaw) {
        this.yaw = yaw;
    }
    public double getPitch() {
        return pitch;
    }

    public void setPitch(double pitch) {
        this.pitch = pitch;
    }
    public double getRoll() {
        return roll;
    }

    public void setRoll(double roll) {
        this.roll = roll;
    }
    public double getScreenBrightness() {
        return screenBrightness;
    }

    public void setScreenBrightness(double screenBrightness) {
        this.screenBrightness = screenBrightness;
    }
    public double getHeading() {
        return heading;
    }

    public void setHeading(double heading) {
        this.heading = heading;
    }
}
