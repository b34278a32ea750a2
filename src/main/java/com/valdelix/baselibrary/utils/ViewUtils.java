/*
 * Enables or disables a view, dimming it to 40 % opacity when disabled.
 */
package com.valdelix.baselibrary.utils;

import android.view.View;

public class ViewUtils {

    public static void setEnabledByAlpha(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1f : 0.4f);
    }
}
