/*
 * Takes the focus flag as onWindowFocusChanged passes it. IMMERSIVE_STICKY lets a swipe show the
 * bars briefly before they hide again.
 */
package com.valdelix.macrochip.util;

import android.app.Activity;
import android.view.View;

public class StatusBarUtils {

    /**
     * With focus, hides the status and navigation bars (immersive full-screen).
     */
    public static void setFull(boolean hasFocus, Activity activity) {
        // Losing focus leaves the current flags unchanged.
        if (hasFocus) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
