/*
 * Stand-in for the drone itself, for the start on this machine (run: java stubs/DroneStandIn.java).
 * It binds the device's UDP and TCP ports on 127.0.0.1, accepts the app's TCP connection and
 * prints each frame from the app in hex; a UDP frame only when it differs from the last one with
 * the same command byte, since control frames come every 20 ms. Each line typed on standard
 * input, "tcp <hex>" or "udp <hex>", goes to the app (UDP to where the app last sent from). It
 * answers nothing by itself.
 */

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DroneStandIn {

    static final int UDP_PORT = 8090;
    static final int TCP_PORT = 8888;

    static volatile OutputStream tcpOut;
    static volatile SocketAddress appUdp;

    public static void main(String[] args) throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        DatagramSocket udp = new DatagramSocket(UDP_PORT, loopback);
        ServerSocket server = new ServerSocket(TCP_PORT, 1, loopback);
        System.out.println("drone stand-in: UDP " + UDP_PORT + ", TCP " + TCP_PORT + " on 127.0.0.1");

        Thread udpReader = new Thread(() -> {
            Map<Integer, String> last = new HashMap<>();
            byte[] buffer = new byte[2048];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            while (true) {
                try {
                    udp.receive(packet);
                    appUdp = packet.getSocketAddress();
                    String hex = hex(Arrays.copyOf(buffer, packet.getLength()));
                    int command = packet.getLength() > 3 ? buffer[3] & 0xff : -1;
                    if (!hex.equals(last.put(command, hex))) {
                        System.out.println("udp < " + hex);
                    }
                } catch (Exception e) {
                    System.out.println("udp: " + e);
                }
            }
        });
        udpReader.setDaemon(true);
        udpReader.start();

        Thread tcpAcceptor = new Thread(() -> {
            while (true) {
                try (Socket socket = server.accept()) {
                    System.out.println("tcp: app connected from " + socket.getRemoteSocketAddress());
                    tcpOut = socket.getOutputStream();
                    InputStream in = socket.getInputStream();
                    byte[] buffer = new byte[2048];
                    int length;
                    while ((length = in.read(buffer)) > 0) {
                        System.out.println("tcp < " + hex(Arrays.copyOf(buffer, length)));
                    }
                    System.out.println("tcp: app disconnected");
                } catch (Exception e) {
                    System.out.println("tcp: " + e);
                }
                tcpOut = null;
            }
        });
        tcpAcceptor.setDaemon(true);
        tcpAcceptor.start();

        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = stdin.readLine()) != null) {
            String[] parts = line.trim().split("\\s+", 2);
            try {
                byte[] data = parts.length < 2 ? null : unhex(parts[1]);
                if (data != null && parts[0].equals("tcp") && tcpOut != null) {
                    tcpOut.write(data);
                    tcpOut.flush();
                } else if (data != null && parts[0].equals("udp") && appUdp != null) {
                    udp.send(new DatagramPacket(data, data.length, appUdp));
                } else {
                    System.out.println("type: tcp <hex> or udp <hex> (the app must be linked)");
                }
            } catch (Exception e) {
                System.out.println("send: " + e);
            }
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    static byte[] unhex(String hex) {
        hex = hex.replaceAll("\\s", "");
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
