/*
 * onCreate() may chain a crash logger, then creates the media folder behind SAVE_PATH, then opens
 * the link. The link is one UDP socket with a receive thread, plus a TCP thread that connects,
 * reads until the connection ends and retries every second. Both receive threads copy each chunk
 * they get and post it to the main looper. TCP writes share one lock with the code that installs
 * and clears the connection. The volatile linkOpen flag, cleared in onTerminate(), stops both
 * loops.
 */
package com.valdelix.baselibrary.base;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

/**
 * Keeps the link to the device: control frames go out and come in by UDP, telemetry and settings
 * by TCP. Everything received is handed to onUdpReceiveData()/onTcpReceiveData() on the main
 * thread.
 */
public class BaseApplication extends Application {

    /**
     * Folder for photos and videos, set in onCreate(). FunctionUtils builds file names under it,
     * so it is null until the application has been created.
     */
    public static String SAVE_PATH;

    /**
     * True only between a successful connect in setTcp() and the next closeTcp(). It is written
     * under the lock by the tcp-link thread and read without it.
     */
    public boolean wifiConnected;
    protected AnalysisListener analysisListener;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Fixed destination of every UDP frame; the device address and port come from ConfigureInfo.
     */
    private final InetSocketAddress udpAddress = new InetSocketAddress(ConfigureInfo.DEVICE_IP, ConfigureInfo.UDP_PORT);
    /**
     * Volatile so both link threads see onTerminate() clear it; each loop checks it before
     * starting another round.
     */
    private volatile boolean linkOpen;
    private DatagramSocket udpSocket;
    private Socket tcpSocket;
    /**
     * Null whenever no TCP connection is up, which is how writeTCPCmd() knows to drop data.
     */
    private OutputStream tcpOut;

    @Override
    public void onCreate() {
        super.onCreate();
        if (ConfigureInfo.CAUGHT_EXCEPTION) {
            // The handler that was installed before this one is kept and called after the crash is
            // logged, so the usual crash handling still runs.
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable e) {
                    LogRecordUtils.addLog("崩溃 " + thread.getName() + "\n" + Log.getStackTraceString(e));
                    if (previous != null) {
                        previous.uncaughtException(thread, e);
                    }
                }
            });
        }
        File saveDir = new File(getFilesDir(), "media");
        // The result of mkdirs() is not checked; it is false both on failure and when the folder
        // already exists.
        saveDir.mkdirs();
        SAVE_PATH = saveDir.getPath();
        openLink();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Cleared before the sockets are closed. The UDP loop then takes the IOException from
        // close() as shutdown and does not log it, and both loops stop at their next check.
        linkOpen = false;
        udpSocket.close();
        closeTcp();
    }

    public void setAnalysisListener(AnalysisListener analysisListener) {
        this.analysisListener = analysisListener;
    }

    /**
     * Runs on the main thread with one datagram's bytes, a fresh copy each time. It is empty here
     * so subclasses can override it.
     */
    public void onUdpReceiveData(byte[] data) {
    }

    /**
     * Runs on the main thread with whatever one read() returned. A TCP stream keeps no message
     * boundaries, so a frame may arrive split, or several frames may arrive joined.
     */
    public void onTcpReceiveData(byte[] data) {
    }

    /**
     * Sends the data as one datagram to the device. Failures are only logged. The socket is
     * created in openLink(), so this works only after onCreate().
     */
    public void writeUDPCmd(byte[] data) {
        try {
            udpSocket.send(new DatagramPacket(data, data.length, udpAddress));
        } catch (IOException e) {
            LogUtils.e("UDP 发送失败", e);
        }
    }

    /**
     * Shares its lock with setTcp() and closeTcp(), so a write never overlaps a connection being
     * swapped. Data sent while disconnected is logged as hex and dropped, not queued.
     */
    public synchronized void writeTCPCmd(byte[] data) {
        if (tcpOut == null) {
            LogUtils.e("TCP 未连接，丢弃", ObjectUtils.bytesToHexString(data));
            return;
        }
        try {
            tcpOut.write(data);
            tcpOut.flush();
        } catch (IOException e) {
            LogUtils.e("TCP 发送失败", e);
        }
    }

    /**
     * Creates the UDP socket on a local port the system picks, then starts the receive thread and
     * the TCP connect-and-read thread.
     */
    private void openLink() {
        linkOpen = true;
        try {
            udpSocket = new DatagramSocket();
        } catch (IOException e) {
            // Turned into an unchecked exception, so a failure here aborts onCreate().
            throw new IllegalStateException(e);
        }
        new Thread("udp-receive") {
            @Override
            public void run() {
                byte[] buffer = new byte[2048];
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                while (linkOpen) {
                    try {
                        // The length must be reset each round. receive() shrinks it to the last
                        // datagram's size, and the smaller limit would truncate the next datagram.
                        packet.setLength(buffer.length);
                        udpSocket.receive(packet);
                        // Copies only the received bytes, because the buffer is reused while the
                        // main thread still holds this data. A datagram longer than 2048 bytes is
                        // cut to 2048.
                        post(true, Arrays.copyOf(buffer, packet.getLength()));
                    } catch (IOException e) {
                        if (linkOpen) {
                            LogUtils.e("UDP 接收失败", e);
                        }
                    }
                }
            }
        }.start();
        new Thread("tcp-link") {
            @Override
            public void run() {
                byte[] buffer = new byte[2048];
                while (linkOpen) {
                    try {
                        Socket socket = new Socket();
                        // 3000 ms connect timeout. A failure falls through to closeTcp() and a
                        // retry one second later.
                        socket.connect(new InetSocketAddress(ConfigureInfo.DEVICE_IP, ConfigureInfo.TCP_PORT), 3000);
                        InputStream in = setTcp(socket);
                        int length;
                        // read() returns -1 when the device closes the connection, which ends this
                        // inner loop. Each chunk is at most 2048 bytes.
                        while ((length = in.read(buffer)) > 0) {
                            post(false, Arrays.copyOf(buffer, length));
                        }
                    } catch (IOException e) {
                        LogUtils.d("TCP 连接断开", e.getMessage());
                    }
                    // Runs after both a clean close and an error, so wifiConnected and tcpOut are
                    // cleared before every retry.
                    closeTcp();
                    try {
                        // One-second pause between connection attempts, so an absent device is not
                        // polled in a tight loop.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt ends the thread for good.
                        return;
                    }
                }
            }
        }.start();
    }

    private synchronized InputStream setTcp(Socket socket) throws IOException {
        // closed by onTerminate() while connecting: the next line then fails and the thread ends
        if (!linkOpen) {
            socket.close();
        }
        tcpSocket = socket;
        tcpOut = socket.getOutputStream();
        wifiConnected = true;
        return socket.getInputStream();
    }

    /**
     * Works with no connection too; it then only clears the flag and the stream. Close errors are
     * ignored because the socket is dropped anyway.
     */
    private synchronized void closeTcp() {
        wifiConnected = false;
        tcpOut = null;
        if (tcpSocket != null) {
            try {
                tcpSocket.close();
            } catch (IOException ignored) {
            }
            tcpSocket = null;
        }
    }

    /**
     * Both hooks therefore always run on the main looper, and chunks from one thread keep their
     * arrival order.
     */
    private void post(final boolean udp, final byte[] data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (udp) {
                    onUdpReceiveData(data);
                } else {
                    onTcpReceiveData(data);
                }
            }
        });
    }
}
