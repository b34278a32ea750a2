/*
 * Logs through android.util.Log under one fixed tag, joining any number of values with single
 * spaces. A null value prints as "null", and leading and trailing spaces are trimmed.
 */
package com.valdelix.baselibrary.utils;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "macrochip";

    public static void d(Object... values) {
        Log.d(TAG, join(values));
    }

    public static void i(Object... values) {
        Log.i(TAG, join(values));
    }

    public static void e(Object... values) {
        Log.e(TAG, join(values));
    }

    private static String join(Object... values) {
        StringBuilder sb = new StringBuilder();
        for (Object value : values) {
            sb.append(value).append(' ');
        }
        return sb.toString().trim();
    }
}
