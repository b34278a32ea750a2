/*
 * Starts the VideoPlayer against the device address when the screen is created and stops it when
 * the screen is destroyed. Subclasses call setContentView(int) as usual, and their layout is added
 * into mLayout instead of replacing it.
 */
package com.valdelix.baselibrary.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fh.lib.VideoPlayer;
import com.valdelix.baselibrary.model.ConfigureInfo;

/**
 * A screen over the device's video: child 0 of mLayout is the video frame and the screen's own
 * layout lies above it.
 */
public class BaseOpenGlActivity extends Activity implements VideoPlayer.Callback {

    protected ViewGroup mLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayout = new FrameLayout(this);
        mLayout.addView(new View(this), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        super.setContentView(mLayout);
        VideoPlayer.start(ConfigureInfo.DEVICE_IP, this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The inflated layout becomes the last child of mLayout, so it draws above the children
        // added before it.
        getLayoutInflater().inflate(layoutResID, mLayout, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VideoPlayer.stop();
    }

    @Override
    public void onCbData(int fps, byte[] i420, int length) {
    }

    public Context getContext() {
        return this;
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }
}
