/*
 * Reads the plane's last stored coordinates from SPUtils and shows them, or shows a fallback text
 * when none are stored. A back button closes the screen.
 */
package com.valdelix.macrochip.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valdelix.macrochip.R;
import com.valdelix.macrochip.util.SPUtils;

/**
 * 寻找飞机: the plane's last known position.
 */
public class SeekPlaneActivity extends Activity {

    /**
     * Static launcher, so callers need not build the Intent themselves.
     */
    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, SeekPlaneActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seek_plane);
        float lat = SPUtils.getInstance().getFloat("planeLastLatitude", 0f);
        float lon = SPUtils.getInstance().getFloat("planeLastLongitude", 0f);
        TextView positionTv = findViewById(R.id.plane_position_tv);
        // 0 is the default for a missing key, so a latitude or longitude of exactly 0 also counts
        // as no position.
        if (lat == 0f || lon == 0f) {
            positionTv.setText(R.string.plane_position_none);
        } else {
            // Both floats fill the plane_position format string, latitude first, then longitude.
            positionTv.setText(getString(R.string.plane_position, lat, lon));
        }
        findViewById(R.id.seek_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
