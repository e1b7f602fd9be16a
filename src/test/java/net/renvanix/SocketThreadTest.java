package net.renvanix;

import static org.junit.Assert.assertFalse;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

/** The TCP output (ThreadBase, SocketThread mode 0) on 127.0.0.1 with nothing listening. */
public class SocketThreadTest {
    static final String LOCAL = "127.0.0.1";

    @Test(timeout = 20000)
    public void tcpClientWaitsToRetryWhenRefused() throws Exception {
        int port;
        // Port 0 takes a free port, and closing the socket leaves nothing listening there, so the
        // connect is refused.
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName(LOCAL))) {
            port = probe.getLocalPort();
        }
        ThreadBase output = new ThreadBase(LOCAL, port);
        output.start();
        try {
            // The test timeout of 20000 ms bounds this wait.
            while (output.getState() != 9) {
                Thread.sleep(10);
            }
            assertFalse(output.getError().isEmpty());
            assertFalse(output.isOpen());
        } finally {
            // The output is stopped even when an assertion fails.
            output.stop();
        }
    }
}
