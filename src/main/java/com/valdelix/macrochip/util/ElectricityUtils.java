package com.valdelix.macrochip.util;

/**
 * 电量等级
 */
public class ElectricityUtils {

    /**
     * One unsigned byte in tenths of a volt: 0x25 gives 3.7.
     */
    public static float toFloat(byte value) {
        return (value & 0xff) / 10f;
    }

    /**
     * The plane battery's level, 0 to 4, never above last: a voltage that sags under load and
     * recovers cannot raise the icon again.
     */
    public static int newPlane2(float volts, int last) {
        int level;
        if (volts >= 3.9f) {
            level = 4;
        } else if (volts >= 3.75f) {
            level = 3;
        } else if (volts >= 3.6f) {
            level = 2;
        } else if (volts >= 3.5f) {
            level = 1;
        } else {
            level = 0;
        }
        return Math.min(level, last);
    }

    /**
     * The remote's level, 1 to 6.
     */
    public static int control(float volts) {
        if (volts >= 4.0f) {
            return 6;
        } else if (volts >= 3.9f) {
            return 5;
        } else if (volts >= 3.8f) {
            return 4;
        } else if (volts >= 3.7f) {
            return 3;
        } else if (volts >= 3.6f) {
            return 2;
        }
        return 1;
    }
}
