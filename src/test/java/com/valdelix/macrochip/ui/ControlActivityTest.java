/*
 * Drives a fully set-up ControlActivity under Robolectric, both through taps and through device
 * frames handed to the app by FakeDrone.receive. It checks the side panels and full-screen flag,
 * the one-time splash fade, photos and recordings started from a button or from the device, the
 * album, the 3D and rotation switches, telemetry and fault text, battery and GPS icons, the
 * plane-position screen and the compass calibration dialog. Media checks compare file counts in
 * MyApplication.SAVE_PATH before and after an action, not absolute numbers.
 */
package com.valdelix.macrochip.ui;

import static com.valdelix.macrochip.FakeDrone.click;
import static com.valdelix.macrochip.FakeDrone.gbk;
import static com.valdelix.macrochip.FakeDrone.receive;
import static com.valdelix.macrochip.FakeDrone.resourceOf;
import static com.valdelix.macrochip.FakeDrone.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fh.lib.VideoPlayer;
import com.photoalbum.activity.MediaActivity;
import com.valdelix.baselibrary.utils.SoundPoolUtil;
import com.valdelix.macrochip.R;
import com.valdelix.macrochip.app.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ControlActivityTest {

    /**
     * Created, started and resumed anew for each test. tearDown pauses, stops and destroys it.
     */
    private final ActivityController<ControlActivity> controller = Robolectric.buildActivity(ControlActivity.class).setup();
    private final ControlActivity activity = controller.get();

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private static int mediaCount() {
        // File.list returns null when the folder does not exist, so these counts rely on the app
        // having created it.
        return new File(MyApplication.SAVE_PATH).list().length;
    }

    private static void idleFor(int seconds) {
        // Moves the main looper's clock forward and runs everything that comes due, such as the
        // splash fade and the fault text timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void panelsToggleFullScreenWithFocusAndBackCloses() {
        View left = activity.findViewById(R.id.layout_control_left);
        // Panels start hidden, and button_hide shows or hides both together.
        assertEquals(View.GONE, left.getVisibility());
        click(activity, R.id.button_hide);
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_control_right).getVisibility());
        click(activity, R.id.button_hide);
        assertEquals(View.GONE, left.getVisibility());

        // Gaining focus sets the full-screen flag on the decor view. The mask ignores the other
        // flags.
        activity.onWindowFocusChanged(true);
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, flags & View.SYSTEM_UI_FLAG_FULLSCREEN);
        click(activity, R.id.button_back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstVideoFrameFadesSplashOnce() throws Exception {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The splash is the background of the first child of the layout root.
        Drawable splash = ((ViewGroup) content.getChildAt(0)).getChildAt(0).getBackground();
        assertEquals(R.drawable.splash_bg, resourceOf(splash));
        Thread.sleep(300);
        idleFor(2);
        // It fades to alpha 0 with no video frame sent by the test.
        assertEquals(0, splash.getAlpha());
        // Alpha is restored and a frame is sent. Staying at 255 shows the fade runs only once.
        splash.setAlpha(255);
        activity.onCbData(5, new byte[0], 0);
        idleFor(2);
        assertEquals(255, splash.getAlpha());
    }

    @Test
    public void photoFromButtonAndDeviceWritesFileAndPlaysShutter() throws Exception {
        int before = mediaCount();
        click(activity, R.id.button_photo);
        assertEquals(before + 1, mediaCount());
        // The shared SoundPool sits in a private static field and is reached by reflection to get
        // its shadow.
        Field field = SoundPoolUtil.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        ShadowSoundPool sounds = shadowOf((SoundPool) field.get(null));
        // Reports the shutter sound as loaded before checking that it was played.
        sounds.notifyResourceLoaded(R.raw.shutter, true);
        assertTrue(sounds.wasResourcePlayed(R.raw.shutter));
        Thread.sleep(2);
        // Command 0x07, with no payload, makes the app take a photo as if the device asked for
        // one.
        receive(0x07);
        assertEquals(before + 2, mediaCount());
    }

    @Test
    public void recordingFromButtonAndDevice() {
        View reco = click(activity, R.id.button_reco);
        // While recording, the button's background is a running animation and photos are disabled.
        assertTrue(((AnimationDrawable) reco.getBackground()).isRunning());
        assertFalse(activity.findViewById(R.id.button_photo).isEnabled());
        click(activity, R.id.button_reco);
        assertEquals(R.drawable.ic_reco_off, resourceOf(reco.getBackground()));
        assertTrue(activity.findViewById(R.id.button_photo).isEnabled());

        // Payload 0x10 starts recording from the device, which disables the album until a tap
        // stops it.
        receive(0x08, 0x10);
        assertFalse(activity.findViewById(R.id.button_album).isEnabled());
        click(activity, R.id.button_reco);
        assertTrue(activity.findViewById(R.id.button_album).isEnabled());
        // 0x10 then 0x20 starts and then stops recording from the device, leaving the off icon.
        receive(0x08, 0x10);
        receive(0x08, 0x20);
        assertEquals(R.drawable.ic_reco_off, resourceOf(reco.getBackground()));
    }

    @Test
    public void albumListsTheMediaFolder() {
        click(activity, R.id.button_photo);
        click(activity, R.id.button_album);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        MediaActivity album = Robolectric.buildActivity(MediaActivity.class, intent).setup().get();
        ListView list = (ListView) ((ViewGroup) album.findViewById(android.R.id.content)).getChildAt(0);
        // One row per file in the media folder, including the photo just taken.
        assertEquals(mediaCount(), list.getAdapter().getCount());
    }

    @Test
    public void threeDAndRotationSwitch() {
        View button3d = click(activity, R.id.button_3d);
        assertEquals(R.drawable.ic_3d_on, resourceOf(button3d.getBackground()));
        click(activity, R.id.button_3d);
        assertEquals(R.drawable.ic_3d_off, resourceOf(button3d.getBackground()));
        // Rotation lives in VideoPlayer's static state, so only the change is asserted, not a
        // value.
        boolean rotate = VideoPlayer.isRotate();
        click(activity, R.id.button_rev);
        assertNotEquals(rotate, VideoPlayer.isRotate());
    }

    @Test
    public void telemetryFaultTextAndFollowEcho() {
        // Little-endian 16-bit tenths: 0x007d is 12.5, 0x0064 is 10.0, 0x0014 is 2.0 and 0x0005 is
        // 0.5.
        receive(0x00, 0x7d, 0, 0x64, 0, 0x14, 0, 0x05, 0, 0x01);
        assertEquals("D:12.5 H:10.0 D.S:2.0 V.S:0.5", shown(activity, R.id.plane_distance_info_tv));
        // The same readings with a last byte of 0x0f instead of 0x01 show all zeros.
        receive(0x00, 0x7d, 0, 0x64, 0, 0x14, 0, 0x05, 0, 0x0f);
        assertEquals("D:0.0 H:0.0 D.S:0.0 V.S:0.0", shown(activity, R.id.plane_distance_info_tv));

        // The GBK fault text shows as "motor fault" and clears after a second of looper time.
        receive(0x09, gbk("Motor Fault"));
        assertEquals("motor fault", shown(activity, R.id.fly_info));
        idleFor(1);
        assertEquals("", shown(activity, R.id.fly_info));
        // This message leaves fly_info empty.
        receive(0x09, gbk("Remote control low voltage"));
        assertEquals("", shown(activity, R.id.fly_info));

        // Command 0x0b only writes "跟随" and the value to the log.
        receive(0x0b, 0x01);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> "跟随 1".equals(log.msg)));
    }

    @Test
    public void batteryAndGpsIcons() {
        ImageButton plane = activity.findViewById(R.id.button_planev);
        // 0x27 shows ic_planev_4 and 0x68 0x01 shows ic_planev_2. A later 0x27 leaves ic_planev_2,
        // so the level shown does not rise again.
        receive(0x01, 0x27);
        assertEquals(R.drawable.ic_planev_4, resourceOf(plane.getDrawable()));
        receive(0x01, 0x68, 0x01);
        assertEquals(R.drawable.ic_planev_2, resourceOf(plane.getDrawable()));
        receive(0x01, 0x27);
        assertEquals(R.drawable.ic_planev_2, resourceOf(plane.getDrawable()));

        ImageButton remote = activity.findViewById(R.id.button_controlv);
        // For the remote, 0x24 shows level 1 and 0x90 0x01 shows level 4, so this icon can rise.
        receive(0x02, 0x24);
        assertEquals(R.drawable.ic_controlv_1, resourceOf(remote.getDrawable()));
        receive(0x02, 0x90, 0x01);
        assertEquals(R.drawable.ic_controlv_4, resourceOf(remote.getDrawable()));

        // GPS value 2 shows ic_gps_2.
        receive(0x04, 2);
        assertEquals(R.drawable.ic_gps_2, resourceOf(((ImageButton) activity.findViewById(R.id.button_gps)).getDrawable()));
    }

    @Test
    public void planePositionShownAfterThreeTaps() {
        // Opened without an intent, the screen has no position to show.
        SeekPlaneActivity none = Robolectric.buildActivity(SeekPlaneActivity.class).setup().get();
        assertEquals(none.getString(R.string.plane_position_none), shown(none, R.id.plane_position_tv));
        // longitude 113.9876543, latitude 22.5431234, little-endian; a 0 coordinate is not kept
        receive(0x03, 0xbf, 0x22, 0xf1, 0x43, 0xc2, 0xce, 0x6f, 0x0d);
        // Its longitude bytes are 0, so the earlier position stays.
        receive(0x03, 0, 0, 0, 0, 0x01, 0x02, 0x03, 0x04);
        // Two taps start nothing. The third opens SeekPlaneActivity carrying the kept position.
        click(activity, R.id.button_gps);
        click(activity, R.id.button_gps);
        assertNull(shadowOf(activity).getNextStartedActivity());
        click(activity, R.id.button_gps);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        SeekPlaneActivity seek = Robolectric.buildActivity(SeekPlaneActivity.class, intent).setup().get();
        String position = shown(seek, R.id.plane_position_tv);
        // Only the first three decimals are checked, so the test does not depend on how many
        // digits the screen prints.
        assertTrue(position, position.contains("22.543") && position.contains("113.987"));
        click(seek, R.id.seek_back_btn);
        assertTrue(seek.isFinishing());
    }

    @Test
    public void compassCalibrationDialog() {
        String[] messages = activity.getResources().getStringArray(R.array.flyStatus);
        // Compass status 2 shows the dialog with flyStatus[2]. Status 0xff switches the text to
        // flyStatus[6] and dismisses the dialog.
        receive(0x0f, 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = (TextView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(messages[2], message.getText().toString());
        receive(0x0f, 0xff);
        assertEquals(messages[6], message.getText().toString());
        assertFalse(dialog.isShowing());
    }
}
