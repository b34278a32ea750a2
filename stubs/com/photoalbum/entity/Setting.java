/*
 * Stand-in for the photo album library's settings (com.photoalbum): it keeps what the app
 * passes at start.
 */
package com.photoalbum.entity;

import java.util.Locale;

public class Setting {

    public static Locale locale;
    public static Object first;
    public static Object second;
    public static boolean firstFlag;
    public static boolean secondFlag;

    public static void init(Locale locale, Object first, Object second, boolean firstFlag, boolean secondFlag) {
        Setting.locale = locale;
        Setting.first = first;
        Setting.second = second;
        Setting.firstFlag = firstFlag;
        Setting.secondFlag = secondFlag;
    }
}
