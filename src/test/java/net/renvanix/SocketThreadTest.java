package net.renvanix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.gnss.FrameHeader;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import jp.garmerix.drgps.gnss.ntrip.TcpServerThread;

import org.junit.Test;

/** The TCP output (ThreadBase, SocketThread mode 0) and the local caster (mode 1) on 127.0.0.1. */
public class SocketThreadTest {
    static final String LOCAL = "127.0.0.1";

    static FrameHeader frame(int type, int length) {
        FrameHeader header = new FrameHeader();
        header.type = (byte) type;
        header.dataLength = (short) length;
        return header;
    }

    static int freePort() throws IOException {
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName(LOCAL))) {
            return probe.getLocalPort();
        }
    }

    static byte[] read(InputStream input, int length) throws IOException {
        byte[] bytes = new byte[length];
        new DataInputStream(input).readFully(bytes);
        return bytes;
    }

    @Test(timeout = 20000)
    public void tcpClientSendsNmeaFrames() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName(LOCAL))) {
            ThreadBase output = new ThreadBase(LOCAL, server.getLocalPort());
            assertTrue(output.start());
            try (Socket peer = server.accept()) {
                while (!output.isOpen()) {
                    Thread.sleep(10);
                }
                byte[] nmea = "$GPTXT,01,01,02,test\r\n".getBytes();
                assertFalse(output.process(nmea, frame(2, nmea.length), null));
                assertTrue(output.process(nmea, frame(1, nmea.length), null));
                assertArrayEquals(nmea, read(peer.getInputStream(), nmea.length));
            } finally {
                output.stop();
            }
            assertTrue(output.isStopped());
            assertFalse(output.isOpen());
        }
    }

    @Test(timeout = 20000)
    public void tcpClientWaitsToRetryWhenRefused() throws Exception {
        ThreadBase output = new ThreadBase(LOCAL, freePort());
        output.start();
        try {
            while (output.getState() != 9) {
                Thread.sleep(10);
            }
            assertFalse(output.getError().isEmpty());
            assertFalse(output.isOpen());
        } finally {
            output.stop();
        }
    }

    @Test(timeout = 30000)
    public void casterAnswersItsMountPointOnlyAndStreamsRtcm() throws Exception {
        int port = freePort();
        TcpServerThread caster = new TcpServerThread(port, "caster", LOCAL);
        caster.mountPoint = "BASE";
        byte[] rtcm = {(byte) 0xD3, 0, 2, 0x3E, (byte) 0xD0, 1, 2, 3};
        assertTrue(caster.start());
        try {
            try (Socket other = new Socket(LOCAL, port)) {
                other.getOutputStream().write("GET /OTHER HTTP/1.0\r\n\r\n".getBytes());
                assertEquals(-1, other.getInputStream().read());
            }
            caster.thread.join(5000);
            try (Socket rover = new Socket(LOCAL, port)) {
                rover.getOutputStream().write("GET /BASE HTTP/1.0\r\nUser-Agent: NTRIP test\r\n\r\n".getBytes());
                // nothing accepts a client until the next frame starts the caster again
                assertFalse(caster.process(rtcm, frame(3, rtcm.length), null));
                assertArrayEquals("ICY 200 OK\r\n\r\n".getBytes(), read(rover.getInputStream(), 14));
                assertFalse(caster.process(rtcm, frame(1, rtcm.length), null));
                assertTrue(caster.process(rtcm, frame(3, rtcm.length), null));
                assertArrayEquals(rtcm, read(rover.getInputStream(), rtcm.length));
            }
        } finally {
            caster.stop();
        }
    }
}
