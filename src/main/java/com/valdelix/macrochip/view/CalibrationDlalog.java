/*
 * A dialog whose only content is one TextView padded by 48 px on each side. setMsg() replaces its
 * text and works before or after show().
 */
package com.valdelix.macrochip.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * 指南针校准提示
 */
public class CalibrationDlalog extends Dialog {

    private final TextView msgTv;

    public CalibrationDlalog(Context context) {
        super(context);
        msgTv = new TextView(context);
        msgTv.setPadding(48, 48, 48, 48);
        setContentView(msgTv);
    }

    public void setMsg(String msg) {
        msgTv.setText(msg);
    }
}
