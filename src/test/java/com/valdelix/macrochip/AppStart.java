package com.valdelix.macrochip;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valdelix.macrochip.ui.ControlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: Robolectric creates MyApplication from the manifest and opens the launcher screen,
 * whose main looper runs for -Dstart.seconds (60 by default). Not part of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws InterruptedException {
        ActivityController<ControlActivity> controller = Robolectric.buildActivity(ControlActivity.class).setup();
        long end = System.currentTimeMillis() + Long.getLong("start.seconds", 60) * 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
        controller.pause().stop().destroy();
    }
}
