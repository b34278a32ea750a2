/*
 * Converts between bytes and lowercase hex text, two digits per byte. For example, {0x0b, (byte)
 * 0xff} gives "0bff", and "0bff" gives those two bytes back. A trailing odd digit is ignored.
 */
package com.valdelix.baselibrary.utils;

public class ObjectUtils {

    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static byte[] hexStringToByte(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
