// Stand-in for the NAS's answer to the app's LAN search (lib/task/FindHost): it listens for the
// search's UDP packet and answers the asker on port 9999 with a packet in lib/task/NASInfo's format
// (8-byte header, then key/length/value records, numbers little-endian) that gives the stand-in
// server's name, address (127.0.0.1), a MAC made from its name, and its port.
package com.zalvono.photostub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class FindHostResponder {
    /** Where a NAS hears the search, and where the asker hears the answers. */
    public static final int PORT = 9999;
    private static final byte[] HEADER = {0x12, 0x34, 0x56, 0x78, 'S', 'Y', 'N', 'O'};
    private static final int KEY_PACKET_TYPE = 0x01;
    private static final int PACKET_SEARCH = 1;
    private static final int KEY_NAME = 0x11;
    private static final int KEY_IP = 0x12;
    private static final int KEY_MAC = 0x19;
    private static final int KEY_HTTP_PORT = 0x75;
    private static final int KEY_MODEL = 0x78;

    private final DatagramSocket mSocket;
    private final byte[] mAnswer;

    private FindHostResponder(PhotoStubServer server, int port) throws SocketException {
        String name = server.mLibrary.mRoot.getName();
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        answer.write(HEADER, 0, HEADER.length);
        record(answer, KEY_NAME, name.getBytes(StandardCharsets.UTF_8));
        record(answer, KEY_IP, new byte[] {127, 0, 0, 1});
        record(answer, KEY_MAC, mac(name).getBytes(StandardCharsets.US_ASCII));
        record(answer, KEY_HTTP_PORT, number(server.getPort()));
        record(answer, KEY_MODEL, "PhotoStub".getBytes(StandardCharsets.US_ASCII));
        mAnswer = answer.toByteArray();
        mSocket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread listener = new Thread(this::listen, "FindHostResponder");
        listener.setDaemon(true);
        listener.start();
    }

    /** Answers searches on UDP port (0: a free one) of 127.0.0.1 for the server. */
    public static FindHostResponder start(PhotoStubServer server, int port) throws SocketException {
        return new FindHostResponder(server, port);
    }

    public int getPort() {
        return mSocket.getLocalPort();
    }

    public void stop() {
        mSocket.close();
    }

    private void listen() {
        byte[] buffer = new byte[2048];
        while (!mSocket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                mSocket.receive(packet);
                if (isSearch(packet.getData(), packet.getLength())) {
                    mSocket.send(new DatagramPacket(mAnswer, mAnswer.length, packet.getAddress(), PORT));
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    /** The search: the header, then a packet-type record of 1. */
    private static boolean isSearch(byte[] data, int length) {
        if (length < HEADER.length + 6 || !Arrays.equals(Arrays.copyOf(data, HEADER.length), HEADER)) return false;
        for (int pos = HEADER.length; pos + 2 <= length; pos += 2 + (data[pos + 1] & 0xff)) {
            if ((data[pos] & 0xff) == KEY_PACKET_TYPE && (data[pos + 1] & 0xff) == 4 && pos + 6 <= length) {
                return (data[pos + 2] & 0xff) == PACKET_SEARCH;
            }
        }
        return false;
    }

    private static void record(ByteArrayOutputStream out, int key, byte[] value) {
        out.write(key);
        out.write(value.length);
        out.write(value, 0, value.length);
    }

    private static byte[] number(long value) {
        return new byte[] {(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    /** A locally administered MAC address, the same for the same name. */
    private static String mac(String name) {
        int h = name.hashCode();
        return String.format("02:00:%02x:%02x:%02x:%02x", (h >> 24) & 0xff, (h >> 16) & 0xff, (h >> 8) & 0xff, h & 0xff);
    }
}
