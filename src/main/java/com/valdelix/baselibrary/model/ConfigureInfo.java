package com.valdelix.baselibrary.model;

/**
 * Where the device is and how the application treats crashes.
 */
public class ConfigureInfo {

    //异常捕获
    public static boolean CAUGHT_EXCEPTION = false;

    // The drone's own address; the system property device.ip points the link elsewhere.
    public static final String DEVICE_IP = System.getProperty("device.ip", "192.168.0.1");
    public static final int UDP_PORT = 8090;
    public static final int TCP_PORT = 8888;
}
