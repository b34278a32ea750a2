/*
 * Media actions for the screens. Each call forwards to the static VideoPlayer and then tells the
 * given listener what happened. Snapshots and recordings get a timestamped name under
 * BaseApplication.SAVE_PATH, so the application must already have been created. The two switch
 * methods read the player's current state and set the opposite, so each call toggles it.
 */
package com.valdelix.baselibrary.utils;

import android.app.Activity;

import com.fh.lib.VideoPlayer;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.listeners.OnPhotographListener;
import com.valdelix.baselibrary.listeners.OnRevListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Photo, video, 3D and rotation through the video player; media files go to SAVE_PATH.
 */
public class FunctionUtils {

    public interface OnSwitchRvModeListener {
        void onOpen();

        void onClose();
    }

    public interface OnRecordListener {
        void onStart();

        void onStop();
    }

    public static void photograph(Activity activity, final OnPhotographListener listener) {
        try {
            // The listener runs only if snapshot() did not throw. It is run on the UI thread so it
            // may touch views.
            VideoPlayer.snapshot(newFile("jpg"));
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess();
                }
            });
        } catch (IOException e) {
            LogUtils.e("拍照失败", e);
        }
    }

    public static void record(Activity activity, boolean flag, boolean isRecord, OnRecordListener listener) {
        // When isRecord is false, recording is stopped and onStop() is reported whatever the
        // current state. The flag argument is passed to the player unchanged.
        if (!isRecord) {
            VideoPlayer.stopRecord();
            listener.onStop();
            return;
        }
        try {
            VideoPlayer.startRecord(newFile("mp4"), flag);
            listener.onStart();
        } catch (IOException e) {
            LogUtils.e("录像失败", e);
        }
    }

    public static void switchRvMode(Activity activity, OnSwitchRvModeListener listener) {
        // Reads the player's current mode and sets its opposite; the listener learns which state
        // resulted.
        boolean open = !VideoPlayer.isRvMode();
        VideoPlayer.setRvMode(open);
        if (open) {
            listener.onOpen();
        } else {
            listener.onClose();
        }
    }

    public static void switchRev(OnRevListener listener) {
        boolean rotate = !VideoPlayer.isRotate();
        VideoPlayer.setRotate(rotate);
        if (rotate) {
            listener.onStart();
        } else {
            listener.onEnd();
        }
    }

    private static String newFile(String extension) {
        // Millisecond precision keeps two captures taken within the same second under different
        // names.
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
        return new File(BaseApplication.SAVE_PATH, name + "." + extension).getPath();
    }
}
