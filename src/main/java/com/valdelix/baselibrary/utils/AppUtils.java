/*
 * Holds the application context for code that has none of its own. getContext() returns null until
 * init() has run.
 */
package com.valdelix.baselibrary.utils;

import android.content.Context;

import java.util.Locale;

public class AppUtils {

    private static Context context;

    public static void init(Context context) {
        AppUtils.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isChinese() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }
}
