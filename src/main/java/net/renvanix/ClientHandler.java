package net.renvanix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * One TCP connection run on its own thread: run() waits startDelay, calls beforeConnect and connect,
 * then the handshake (sendRequest), and reads the stream until the peer closes it or disconnect is
 * called. Subclasses open the socket in connect (as a client or by accepting one) and check the
 * peer's first reply in handleResponse. state follows the status codes shown to the user: 0 not
 * started, 1 connecting, 2 connected, 3 waiting for a client, 5 running, 6 closed, 9 waiting to
 * retry, 10 waiting for a position.
 */
public abstract class ClientHandler implements Runnable {
    /** How long the handshake waits for the peer's first bytes. */
    public static final int RESPONSE_TIMEOUT_MS = 10000;

    public final String host;
    public final int port;
    public volatile Socket socket;
    public volatile int state;
    public volatile boolean stopped;
    /** Milliseconds run() waits before connecting; the owning StreamWorker sets it per start. */
    public int startDelay;
    /** The last failure, "" when none. */
    public volatile String errorMessage = "";
    public final byte[] buffer = new byte[4096];

    public ClientHandler(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /** Opens socket, or leaves it null when no connection could be made. */
    public abstract void connect();

    @Override
    public void run() {
        // Cleared first so a handler run again never reuses the socket of an earlier run.
        socket = null;
        try {
            if (startDelay > 0) {
                Thread.sleep(startDelay);
            }
            beforeConnect();
            if (!stopped) {
                connect();
            }
            // A one-shot handler has done its work in connect(), so no handshake or read loop
            // follows.
            if (!stopped && socket != null && !isOneShot()) {
                // State 2 covers the handshake only; isReady stays false until it passes.
                state = 2;
                if (sendRequest()) {
                    state = 5;
                    errorMessage = "";
                    readStream();
                }
            }
        } catch (InterruptedException e) {
            // stopped while waiting to connect
        }
        // The reference is kept so that a subclass can still close it after run() returns.
        closeSocket();
        // Reached on every path (stopped, no socket, failed handshake, end of stream), so a
        // finished run always shows as closed.
        state = 6;
    }

    /** Called before each connection attempt; the last one's error stays until a handshake passes. */
    public void beforeConnect() {
    }

    /**
     * The handshake after connecting: sends nothing and checks what the peer sends first. Returns
     * false to drop the connection.
     */
    public boolean sendRequest() {
        return awaitResponse();
    }

    /**
     * Waits up to RESPONSE_TIMEOUT_MS for the peer's first bytes and passes them to
     * handleResponse; a peer that sends nothing in time gives a length of 0.
     */
    public boolean awaitResponse() {
        Socket s = socket;
        if (s == null) {
            return false;
        }
        try {
            int length;
            // Only the first read has a time limit.
            s.setSoTimeout(RESPONSE_TIMEOUT_MS);
            try {
                length = s.getInputStream().read(buffer);
            } catch (SocketTimeoutException e) {
                // A silent peer is not an error here; handleResponse decides whether length 0 is
                // acceptable.
                length = 0;
            } finally {
                // Restores blocking reads with no limit before readStream starts, so a quiet
                // stream is not dropped later.
                s.setSoTimeout(0);
            }
            // A peer that closed before replying ends the handshake with its own message.
            if (length < 0) {
                errorMessage = "Connection closed";
                return false;
            }
            return handleResponse(buffer, length);
        } catch (IOException e) {
            errorMessage = messageOf(e);
            return false;
        }
    }

    /** Checks the peer's reply to the handshake; the base accepts any reply. */
    public boolean handleResponse(byte[] data, int length) {
        return true;
    }

    /** Reads until the peer closes the stream, onData refuses a block or the handler is stopped. */
    public void readStream() {
        try {
            InputStream input = socket.getInputStream();
            int length;
            while (!stopped && (length = input.read(buffer)) != -1) {
                if (!onData(buffer, length)) {
                    break;
                }
            }
        } catch (IOException e) {
            // After disconnect the closed socket makes read throw; that expected failure is not
            // recorded as an error.
            if (!stopped) {
                errorMessage = messageOf(e);
            }
        }
    }

    /** Takes a block read from the peer; false ends the connection. The base discards it. */
    public boolean onData(byte[] data, int length) {
        return true;
    }

    /** True for a handler whose connect() does all its work, with no handshake or read loop after it. */
    public boolean isOneShot() {
        return false;
    }

    /** Whether data may be sent now; the base waits for the handshake to pass. */
    public boolean isReady() {
        return state == 5;
    }

    public boolean isConnected() {
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    /** True while sendBytes can reach the peer. */
    public boolean isActive() {
        return !stopped && isConnected() && isReady();
    }

    /**
     * Writes length bytes of data to the peer. A write error closes the socket, which ends the read
     * loop, so the owner starts a new connection on its next send.
     */
    public synchronized boolean sendBytes(byte[] data, int length) {
        Socket s = socket;
        if (s == null) {
            return false;
        }
        try {
            OutputStream output = s.getOutputStream();
            output.write(data, 0, length);
            output.flush();
            return true;
        } catch (IOException e) {
            errorMessage = messageOf(e);
            // The closed socket also makes the blocked read in readStream fail, which ends run().
            closeSocket();
        } catch (RuntimeException e) {
            // a length past the end of data: nothing is sent
            errorMessage = messageOf(e);
        }
        return false;
    }

    /** Stops the handler; closing the socket ends a blocked read or accept. */
    public void disconnect() {
        // Set before closing so the read loop's failure is seen as a stop and not stored in
        // errorMessage.
        stopped = true;
        closeSocket();
    }

    public final void closeSocket() {
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    public static String messageOf(Exception e) {
        // Some exceptions carry no message; the exception's own text is used then.
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }
}
