/*
 * Stand-in for the drone camera SDK's player (com.fh.lib). No video is decoded or drawn: once
 * started, it delivers a plain grey I420 frame five times a second to its callback. Snapshots and
 * recordings hold those raw I420 frames, not encoded images or video.
 */
package com.fh.lib;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class VideoPlayer {

    public interface Callback {
        void onCbData(int fps, byte[] i420, int length);
    }

    private static final byte[] GREY_FRAME = new byte[320 * 240 * 3 / 2];

    static {
        Arrays.fill(GREY_FRAME, (byte) 128);
    }

    private static Thread thread;
    private static byte[] latest;
    private static FileOutputStream recording;
    private static boolean rvMode;
    private static boolean rotate;

    public static synchronized void start(String address, final Callback callback) {
        stop();
        PlayInfo.deviceId = address;
        thread = new Thread() {
            @Override
            public void run() {
                while (!isInterrupted()) {
                    deliver(GREY_FRAME);
                    callback.onCbData(5, GREY_FRAME, GREY_FRAME.length);
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        thread.start();
    }

    public static synchronized void stop() {
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
        stopRecord();
    }

    private static synchronized void deliver(byte[] frame) {
        latest = frame;
        if (recording != null) {
            try {
                recording.write(frame);
            } catch (IOException e) {
                stopRecord();
            }
        }
    }

    public static synchronized void snapshot(String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            if (latest != null) {
                out.write(latest);
            }
        }
    }

    /** The flag is passed on as the caller gives it; this stand-in has no use for it. */
    public static synchronized void startRecord(String path, boolean flag) throws IOException {
        stopRecord();
        recording = new FileOutputStream(path);
    }

    public static synchronized void stopRecord() {
        if (recording != null) {
            try {
                recording.close();
            } catch (IOException ignored) {
            }
            recording = null;
        }
    }

    public static synchronized boolean isRvMode() {
        return rvMode;
    }

    public static synchronized void setRvMode(boolean on) {
        rvMode = on;
    }

    public static synchronized boolean isRotate() {
        return rotate;
    }

    public static synchronized void setRotate(boolean on) {
        rotate = on;
    }
}
