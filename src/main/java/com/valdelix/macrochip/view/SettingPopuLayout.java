/*
 * Builds a focusable popup from popup_setting with three seek bars and a switch. They start from
 * values stored in SPUtils, with defaults 15, 30, 25 and on. Moving a bar refreshes the summary
 * text, and toggling the switch stores its value at once; the bar values are not stored by this
 * class. The send button shows a progress dialog and starts a SettingThread with the current
 * values and whether the phone's language is Chinese. proDismiss() and dismiss() then close the
 * dialog and the popup from outside.
 */
package com.valdelix.macrochip.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.macrochip.R;
import com.valdelix.macrochip.thread.SettingThread;
import com.valdelix.macrochip.util.SPUtils;

/**
 * 参数设置弹窗: fly distance, fly height, return height and new-fish mode, sent to the plane.
 */
public class SettingPopuLayout implements SeekBar.OnSeekBarChangeListener {

    private final Context context;
    private final PopupWindow popupWindow;
    private final SeekBar flyDistanceSb;
    private final SeekBar flyHeightSb;
    private final SeekBar returnHeightSb;
    private final TextView valuesTv;
    private final Switch newfishSw;
    /**
     * Set on each send and null before the first one, which is why proDismiss() checks it.
     */
    private ProgressDialog progressDialog;

    public SettingPopuLayout(Context context) {
        this.context = context;
        // Inflated without a parent because the PopupWindow becomes its container.
        View view = LayoutInflater.from(context).inflate(R.layout.popup_setting, null);
        flyDistanceSb = view.findViewById(R.id.fly_distance_sb);
        flyHeightSb = view.findViewById(R.id.fly_height_sb);
        returnHeightSb = view.findViewById(R.id.return_height_sb);
        valuesTv = view.findViewById(R.id.setting_values_tv);
        newfishSw = view.findViewById(R.id.newfish_sw);

        SPUtils sp = SPUtils.getInstance();
        flyDistanceSb.setProgress(sp.getInt("flyDistance", 15));
        flyHeightSb.setProgress(sp.getInt("flyHeight", 30));
        returnHeightSb.setProgress(sp.getInt("returnHeight", 25));
        newfishSw.setChecked(sp.getBoolean("newfishMode", true));
        // Fills the summary once with the restored values. The listeners are attached only
        // afterwards, so the setProgress calls above do not trigger them.
        onProgressChanged(null, 0, false);
        flyDistanceSb.setOnSeekBarChangeListener(this);
        flyHeightSb.setOnSeekBarChangeListener(this);
        returnHeightSb.setOnSeekBarChangeListener(this);
        newfishSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the switch is saved as it changes; moving a seek bar saves nothing here.
                SPUtils.getInstance().put("newfishMode", isChecked);
            }
        });
        view.findViewById(R.id.setting_send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        // The last argument makes the popup take input focus, so it receives key events such as
        // back.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    public void show(View anchor) {
        // Centred in the window that holds the anchor; the anchor only supplies that window.
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    private void send() {
        // A new dialog on every send; it stays up until proDismiss() is called.
        progressDialog = ProgressDialog.show(context, null, context.getString(R.string.setting_sending));
        SettingThread th = new SettingThread();
        // Reads the bars and the switch at click time, and each click starts a new thread.
        th.setData(getFlyDistance(), getFlyHeight(), getReturnHeight(), newfishSw.isChecked(), AppUtils.isChinese());
        th.start();
    }

    /**
     * The raw progress value; its range comes from the seek bar's maximum in the layout.
     */
    public int getFlyDistance() {
        return flyDistanceSb.getProgress();
    }

    public int getFlyHeight() {
        return flyHeightSb.getProgress();
    }

    public int getReturnHeight() {
        return returnHeightSb.getProgress();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void proDismiss() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Ignores its arguments and rebuilds the text from all three bars, which is why the
        // constructor can call it with null.
        valuesTv.setText(context.getString(R.string.setting_values, getFlyDistance(), getFlyHeight(), getReturnHeight()));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
