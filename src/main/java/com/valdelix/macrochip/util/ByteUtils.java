package com.valdelix.macrochip.util;

public class ByteUtils {

    /**
     * Two bytes, little-endian and unsigned, in tenths: {0x7D, 0x00} gives 12.5.
     */
    public static float byte2ToFloat(byte[] bytes) {
        return (((bytes[1] & 0xff) << 8) | (bytes[0] & 0xff)) / 10f;
    }

    /**
     * {low, high}
     */
    public static byte[] shortToByte(short value) {
        return new byte[]{(byte) (value & 0xff), (byte) ((value >> 8) & 0xff)};
    }
}
