/*
 * Typed put and get helpers over the private "config" preferences file. Each put uses apply(), so
 * the value is readable at once and is written to disk in the background.
 */
package com.valdelix.macrochip.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.valdelix.baselibrary.utils.AppUtils;

/**
 * The app's stored settings, over its SharedPreferences.
 */
public class SPUtils {

    private final SharedPreferences sp;

    /**
     * Needs AppUtils.init() to have run, because the preferences come from the context stored
     * there.
     */
    private SPUtils() {
        sp = AppUtils.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    // A fresh wrapper each call, so it always reads the current application's preferences.
    public static SPUtils getInstance() {
        return new SPUtils();
    }

    public void put(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void put(String key, float value) {
        sp.edit().putFloat(key, value).apply();
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public float getFloat(String key, float defValue) {
        return sp.getFloat(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }
}
