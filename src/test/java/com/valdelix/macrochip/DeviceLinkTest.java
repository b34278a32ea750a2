/*
 * Robolectric tests that run ControlActivity against a FakeDrone. Each test builds the drone and
 * then the activity, drives the screen by clicks or by frames the drone sends, and waits with the
 * await and idle helpers for the frames the app sends back or the views it updates. Checksums in
 * the expected frames follow the XOR rule of SjrcParse. tearDown destroys the activity before
 * closing the drone.
 */
package com.valdelix.macrochip;

import static com.valdelix.macrochip.FakeDrone.click;
import static com.valdelix.macrochip.FakeDrone.frame;
import static com.valdelix.macrochip.FakeDrone.gbk;
import static com.valdelix.macrochip.FakeDrone.idleUntil;
import static com.valdelix.macrochip.FakeDrone.join;
import static com.valdelix.macrochip.FakeDrone.receive;
import static com.valdelix.macrochip.FakeDrone.resourceOf;
import static com.valdelix.macrochip.FakeDrone.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.photoalbum.entity.Setting;
import com.valdelix.macrochip.app.MyApplication;
import com.valdelix.macrochip.model.ProtocolEnum;
import com.valdelix.macrochip.ui.ControlActivity;
import com.valdelix.macrochip.util.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DeviceLinkTest {

    /**
     * Robolectric's application; its shadowed system services let the tests inject location and
     * Wi-Fi state.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final FakeDrone drone;
    private final ActivityController<ControlActivity> controller;
    private final ControlActivity activity;

    /**
     * The drone is built before the activity. setup() takes the activity through create, start and
     * resume.
     */
    public DeviceLinkTest() throws Exception {
        drone = new FakeDrone();
        controller = Robolectric.buildActivity(ControlActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        // Destroys the screen first, then closes the drone.
        controller.pause().stop().destroy();
        drone.close();
    }

    /**
     * Advances the main looper's clock, running any posts that were delayed within that time.
     */
    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Waits for a control datagram: command 0x02 at index 3 and the given flags at index 4. For
     * example, control(0x01) matches the frame sent right after take-off.
     */
    private byte[] control(int flags) throws Exception {
        return drone.awaitUdp(f -> f[3] == 0x02 && f[4] == (byte) flags);
    }

    @Test
    public void startLogsVersionAndCrashes() throws Exception {
        // Calls the installed default handler directly, as if this thread had crashed. The log
        // must then hold both the start line and the exception text.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("test crash"));
        assertTrue(FakeDrone.log().contains("APP:Macrochip APP version:1.8.9"));
        assertTrue(FakeDrone.log().contains("IllegalStateException: test crash"));
        // After start, Setting.locale must match the default locale.
        assertEquals(Locale.getDefault(), Setting.locale);
    }

    @Test
    public void telemetryArrivesOverTcpAndBadChecksumsAreDropped() throws Exception {
        // The payload holds four unsigned little-endian values in tenths. 7d 00 = 125 → 12.5, 64
        // 00 = 100 → 10.0, 14 00 = 20 → 2.0 and 05 00 = 5 → 0.5, as the expected D, H, D.S and V.S
        // text shows.
        byte[] telemetry = frame(0x00, 0x7d, 0, 0x64, 0, 0x14, 0, 0x05, 0, 0x01);
        // Both frames go in one TCP write, so the app has to split joined frames. The second one
        // carries GBK text for fly_info.
        drone.sendTcp(join(telemetry, frame(0x09, gbk("电机故障"))));
        // Waits until the text frame shows, which also means the telemetry frame before it has
        // been handled.
        idleUntil(() -> !shown(activity, R.id.fly_info).isEmpty());
        assertEquals("电机故障", shown(activity, R.id.fly_info));
        assertEquals("D:12.5 H:10.0 D.S:2.0 V.S:0.5", shown(activity, R.id.plane_distance_info_tv));

        byte[] broken = frame(0x00, 0x10, 0, 0x10, 0, 0x10, 0, 0x10, 0, 0x01);
        // Flipping the lowest bit of the last byte breaks the XOR check, so this frame must be
        // dropped and the earlier readings stay on screen.
        broken[broken.length - 1] ^= 1;
        drone.sendTcp(join(broken, frame(0x09, gbk("ok"))));
        // The text frame after the broken one still appears, so one bad frame does not stall the
        // stream.
        idleUntil(() -> shown(activity, R.id.fly_info).equals("ok"));
        assertEquals("D:12.5 H:10.0 D.S:2.0 V.S:0.5", shown(activity, R.id.plane_distance_info_tv));

        // the marker's digits inside a payload, on a byte boundary (5a 5f) and across one (05 a5 f0)
        drone.sendTcp(join(frame(0x00, 0x5a, 0x5f, 0x05, 0xa5, 0xf0, 0, 0x05, 0, 0x01), frame(0x09, gbk("next"))));
        idleUntil(() -> shown(activity, R.id.fly_info).equals("next"));
        // 5a 5f = 0x5f5a = 24410 → 2441.0, 05 a5 = 0xa505 = 42245 → 4224.5, and f0 00 = 240 →
        // 24.0. The marker bytes inside the payload are read as plain data.
        assertEquals("D:2441.0 H:4224.5 D.S:24.0 V.S:0.5", shown(activity, R.id.plane_distance_info_tv));
    }

    @Test
    public void protocolCheckRunsUntilTheDeviceAnswers() throws Exception {
        // Starts with no known protocol, so the app has to send the check.
        MyApplication.protocol = null;
        // Waits for any first datagram, then replies with a single byte over UDP.
        drone.awaitUdp(f -> true);
        drone.sendUdp(new byte[]{1});
        byte[] check = drone.awaitUdp(f -> (f[0] & 0xff) == 0xff);
        // ff fd, command 0x10, fifteen zero bytes, then 0x10. The last byte is the XOR from index
        // 2 onward, here just 0x10.
        assertArrayEquals(new byte[]{(byte) 0xff, (byte) 0xfd, 0x10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x10}, check);
        // an unknown index, then a GPS level that shows when that frame has been handled
        drone.sendTcp(join(frame(0x10, 9), frame(0x04, 1)));
        ImageView gps = activity.findViewById(R.id.button_gps);
        idleUntil(() -> resourceOf(gps.getDrawable()) == R.drawable.ic_gps_1);
        // Index 9 matches no protocol, so the field is still null after that frame.
        assertNull(MyApplication.protocol);
        drone.sendTcp(frame(0x10, 1));
        idleUntil(() -> MyApplication.protocol != null);
        // Index 1 selects LAN_GUANG.
        assertEquals(ProtocolEnum.LAN_GUANG, MyApplication.protocol);
    }

    @Test
    public void controlFramePulsesAndLatches() throws Exception {
        // Pressing take-off disables its button at once and sends one control frame with flags
        // 0x01.
        View tofly = click(activity, R.id.button_tofly);
        assertFalse(tofly.isEnabled());
        // Length 8 counts the eight bytes after it. The final 0x0b is 08 ^ 02 ^ 01, since the
        // equal pairs 127/127, 0x80/0x80 and 0x20/0x20 cancel out.
        assertArrayEquals(new byte[]{0x5a, 0x55, 0x08, 0x02, 0x01, 127, 127, (byte) 0x80, (byte) 0x80, 0x20, 0x20, 0x0b}, control(0x01));
        // One second of looper time enables the button again, and the flags fall back to 0x00, so
        // take-off is a pulse. Landing then pulses 0x02 the same way.
        idleFor(1);
        assertTrue(tofly.isEnabled());
        control(0x00);
        click(activity, R.id.button_toland);
        control(0x02);
        idleFor(1);

        // Return-home followed by stop sets 0x84. Unlike the pulses, it is still being sent after
        // two seconds; pressing both again clears it to 0x00.
        click(activity, R.id.button_fanhang);
        click(activity, R.id.button_stop);
        control(0x84);
        idleFor(2);
        assertEquals((byte) 0x84, drone.awaitUdp(f -> f[3] == 0x02)[4]);
        click(activity, R.id.button_fanhang);
        click(activity, R.id.button_stop);
        control(0x00);

        // leaving a screen within its landing pulse
        ActivityController<ControlActivity> left = Robolectric.buildActivity(ControlActivity.class).setup();
        click(left.get(), R.id.button_toland);
        left.pause().stop().destroy();
        idleFor(1);
    }

    @Test
    public void settingsSentAcknowledgedAndResent() throws Exception {
        // The settings frame, command 0x06 over TCP, is sent at start with the stored defaults:
        // height 30, distance 15, return height 25, then 0x2f.
        byte[] atStart = drone.awaitTcp(f -> f[3] == 0x06);
        assertArrayEquals(new byte[]{30, 15, 25, 0x2f}, Arrays.copyOfRange(atStart, 4, 8));

        click(activity, R.id.button_menu);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ((SeekBar) popup.getContentView().findViewById(R.id.fly_distance_sb)).setProgress(300);
        ((SeekBar) popup.getContentView().findViewById(R.id.fly_height_sb)).setProgress(50);
        ((SeekBar) popup.getContentView().findViewById(R.id.return_height_sb)).setProgress(40);
        popup.getContentView().findViewById(R.id.setting_send_btn).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Waits for the frame carrying the new height, 50, at index 4.
        byte[] sent = drone.awaitTcp(f -> f[4] == 50);
        // byte 5 stops at 250; bytes 9 and 10 carry the whole distance doubled
        assertArrayEquals(new byte[]{50, (byte) 250, 40, 0x2f, 0, 0x58, 0x02}, Arrays.copyOfRange(sent, 4, 11));

        // Acknowledgement 0x00 closes the popup and the progress dialog and stores the distance.
        // Acknowledgement 0x01 makes the app send the settings again.
        receive(0x0e, 0x00);
        assertFalse(popup.isShowing());
        assertFalse(progress.isShowing());
        assertEquals(300, SPUtils.getInstance().getInt("flyDistance", 0));
        receive(0x0e, 0x01);
        drone.awaitTcp(f -> f[4] == 50 && f[6] == 40);
    }

    @Test
    public void followFrameCarriesPhonePosition() throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(22.5431234);
        location.setLongitude(113.9876543);
        location.setAccuracy(5);
        location.setBearing(271.8f);
        // The injected fix reaches the app through the shadowed LocationManager.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        click(activity, R.id.button_guishui);
        // A follow frame is command 0x01 at index 3 with ff at index 16.
        byte[] follow = drone.awaitUdp(f -> f[3] == 0x01 && f[16] == (byte) 0xff);
        // 225431234 and 1139876543 big-endian, accuracy 5, bearing 271, ff ff
        assertArrayEquals(new byte[]{0x0d, 0x6f, (byte) 0xce, (byte) 0xc2, 0x43, (byte) 0xf1, 0x22, (byte) 0xbf,
                0, 5, 0x01, 0x0f, (byte) 0xff, (byte) 0xff}, Arrays.copyOfRange(follow, 4, 18));
        // A second press ends following, and the byte at index 16 goes back to 0.
        click(activity, R.id.button_guishui);
        drone.awaitUdp(f -> f[3] == 0x01 && f[16] == 0);
    }

    @Test
    public void wifiSignalShownWhileLinked() throws Exception {
        // The TCP link has to be up first. An RSSI of -65 broadcast after that must show the third
        // Wi-Fi icon.
        drone.linked();
        idleUntil(() -> MyApplication.getInstance().wifiConnected);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setRssi(-65);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        activity.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        FakeDrone.idle();
        assertEquals(R.drawable.icon_wifi_3, resourceOf(((ImageView) activity.findViewById(R.id.wifi_status_iv)).getDrawable()));
    }
}
