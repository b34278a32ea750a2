/*
 * Plays the device in Robolectric tests. It listens on the configured TCP and UDP ports so the
 * app's real link can connect. Static helpers build checksummed frames, feed them straight into
 * MyApplication, drain the main looper, tap views and read the app's log. A test usually creates
 * one instance, waits on awaitTcp or awaitUdp for the app's traffic, replies with sendTcp or
 * sendUdp, and closes it so the ports are free again. awaitUdp must see a datagram before sendUdp
 * can answer, because the reply address is learned from that datagram.
 */
package com.valdelix.macrochip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.macrochip.app.MyApplication;

import org.robolectric.RuntimeEnvironment;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** The device's side of the link in tests, on its ports on 127.0.0.1, and a pilot's taps. */
public class FakeDrone implements Closeable {

    /**
     * Accepts the app's TCP connection. Its accept timeout makes linked() fail instead of hanging
     * when the app never connects.
     */
    private final ServerSocket server;
    private final DatagramSocket udp;
    private Socket app;
    /**
     * Sender of the last datagram from the app, set in awaitUdp. It is null until then.
     */
    private SocketAddress appUdp;

    public FakeDrone() throws IOException {
        InetAddress loopback = InetAddress.getByName(ConfigureInfo.DEVICE_IP);
        // Backlog 5. Both sockets time out after 5 s, so a silent app fails the test rather than
        // blocking it.
        server = new ServerSocket(ConfigureInfo.TCP_PORT, 5, loopback);
        server.setSoTimeout(5000);
        udp = new DatagramSocket(ConfigureInfo.UDP_PORT, loopback);
        udp.setSoTimeout(5000);
    }

    /** A device frame: 5a 5f, length, command, payload, XOR from the length byte on. */
    public static byte[] frame(int command, int... payload) {
        // Header, length, command and checksum add 5 bytes around the payload. The length byte
        // counts command plus payload. Example: frame(0x04, 0x02) gives 5a 5f 02 04 02 04, where
        // the last byte is 02^04^02.
        byte[] frame = new byte[payload.length + 5];
        frame[0] = 0x5a;
        frame[1] = 0x5f;
        frame[2] = (byte) (payload.length + 1);
        frame[3] = (byte) command;
        for (int i = 0; i < payload.length; i++) {
            frame[i + 4] = (byte) payload[i];
        }
        // The checksum byte starts at 0 in the new array, so XORing bytes 2 up to the one before
        // it leaves exactly their XOR there.
        for (int i = 2; i < frame.length - 1; i++) {
            frame[frame.length - 1] ^= frame[i];
        }
        return frame;
    }

    public static int[] gbk(String text) {
        byte[] bytes = text.getBytes(Charset.forName("GBK"));
        int[] payload = new int[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // Bytes widen with their sign, so a GBK byte 0xC4 becomes -60. The byte cast in frame
            // restores it.
            payload[i] = bytes[i];
        }
        return payload;
    }

    public static byte[] join(byte[] a, byte[] b) {
        byte[] joined = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, joined, a.length, b.length);
        return joined;
    }

    /** Hands one frame to the app as its TCP link does, on the main thread. */
    public static void receive(int command, int... payload) {
        // Skips the sockets entirely. It then drains the main looper so UI work posted while
        // handling the frame has run before the test asserts.
        MyApplication.getInstance().onTcpReceiveData(frame(command, payload));
        idle();
    }

    /** What the app has written to its log file. */
    public static String log() throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "log.txt");
        // Files.readAllBytes throws if the app has not created the file yet.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap, then the main looper runs what it posted (ButterKnife's click debounce among it). */
    public static View click(Activity activity, int id) {
        // Returns the view so callers can check its background or enabled state afterwards.
        View view = activity.findViewById(id);
        view.performClick();
        idle();
        return view;
    }

    public static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static int resourceOf(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 250 checks 20 ms apart, about 5 s. It idles the looper each time so main-thread
        // work can make the condition true.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        // Checked once more so a condition met on the last pass still succeeds.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    public Socket linked() throws IOException {
        // Accepts once, on first use, and keeps the socket so every later call shares the app's
        // one connection.
        if (app == null) {
            app = server.accept();
            app.setSoTimeout(5000);
        }
        return app;
    }

    public void sendTcp(byte[] data) throws IOException {
        linked().getOutputStream().write(data);
    }

    /** The next 12-byte TCP frame from the app that passes the test. */
    public byte[] awaitTcp(Predicate<byte[]> test) throws IOException {
        DataInputStream in = new DataInputStream(linked().getInputStream());
        // App frames are read as fixed 12-byte blocks. readFully blocks until all 12 arrive or the
        // 5 s read timeout throws.
        byte[] frame = new byte[12];
        do {
            // Idles before each read so frames the app sends from main-thread tasks actually get
            // written.
            idle();
            in.readFully(frame);
        } while (!test.test(frame));
        return frame;
    }

    /** The next UDP datagram from the app that passes the test. */
    public byte[] awaitUdp(Predicate<byte[]> test) throws IOException {
        // Gives up after 500 non-matching datagrams. Each receive can also time out after 5 s.
        for (int i = 0; i < 500; i++) {
            idle();
            // Datagrams longer than 64 bytes are cut to 64.
            DatagramPacket packet = new DatagramPacket(new byte[64], 64);
            udp.receive(packet);
            // Remembered even for datagrams the test rejects, so sendUdp replies to the app's
            // latest port.
            appUdp = packet.getSocketAddress();
            byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
            if (test.test(data)) {
                return data;
            }
        }
        throw new AssertionError("no such datagram");
    }

    public void sendUdp(byte[] data) throws IOException {
        udp.send(new DatagramPacket(data, data.length, appUdp));
    }

    @Override
    public void close() throws IOException {
        // The accepted socket is closed on its own, apart from the listening server socket.
        if (app != null) {
            app.close();
        }
        server.close();
        udp.close();
    }
}
