/*
 * Stand-in for the drone camera SDK (com.fh.lib), which decodes and draws the device's video:
 * PlayInfo keeps the address of the device that the player is playing from.
 */
package com.fh.lib;

public class PlayInfo {
    public static String deviceId;
}
