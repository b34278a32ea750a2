/*
 * Synchronized, so concurrent callers such as the crash handler in BaseApplication write whole
 * lines one at a time. AppUtils.init() must have run first, because the folder comes from its
 * context. A failed write is only reported through LogUtils.
 */
package com.valdelix.baselibrary.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志记录: appends timestamped lines to log.txt in the app's files folder.
 */
public class LogRecordUtils {

    public static synchronized void addLog(String log) {
        File file = new File(AppUtils.getContext().getFilesDir(), "log.txt");
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(time + " " + log + "\n");
        } catch (IOException e) {
            LogUtils.e("日志写入失败", e);
        }
    }
}
