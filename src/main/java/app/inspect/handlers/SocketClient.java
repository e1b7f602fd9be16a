/*
 * Client for one request-response exchange over a plain socket, built on ClientHandler. request
 * stores the code and payload, runs this object on a new thread and waits for it to finish.
 * connect then opens the socket, sends the request and reads one reply into response. request
 * decides the result from errorMessage and response.
 */
package app.inspect.handlers;

import java.io.InputStream;
import java.net.Socket;

import net.renvanix.ClientHandler;

public final class SocketClient extends ClientHandler {
    public int code;
    public String payload;
    public String response;

    public SocketClient(String host, int port) {
        super(host, port);
    }

    @Override
    public final void connect() {
        int i = 0;
        while (true) {
            // There are at most three attempts, ending early once stopped is set, and each failure
            // records its message before the next try.
            if (i < 3 && !stopped) {
                try {
                    state = 1;
                    socket = new Socket(this.host, port);
                    String s2 = payload;
                    // The code's decimal digits are followed directly by the payload, in the
                    // platform default charset, so code 5 with payload ABC sends 5ABC.
                    byte[] packetData = (Integer.toString(code) + s2).getBytes();
                    sendBytes(packetData, packetData.length);
                    readResponse();
                    break;
                } catch (Exception e) {
                    String exMessage = e.getMessage();
                    if (exMessage != null) {
                        errorMessage = exMessage;
                    } else {
                        errorMessage = e.toString();
                    }
                    socket = null;
                    i++;
                }
            } else {
                break;
            }
        }
    }

    @Override
    public final boolean isOneShot() {
        return true;
    }

    @Override
    public final boolean onData(byte[] bytes, int length) {
        return false;
    }

    public final boolean request(int requestCode, String s) {
        boolean result;
        response = "";
        errorMessage = "";
        code = requestCode;
        payload = s;

        Thread requestThread = new Thread(this);
        requestThread.start();
        result = false;
        try {
            requestThread.join();
            // An empty error with an empty reply counts as a timeout and disconnects; true needs
            // no error and a non-empty reply, and an interrupted join returns false.
            if (errorMessage.equals("") && response.equals("")) {
                errorMessage = "Socket time out";
                result = false;
                disconnect();
            } else {
                if (errorMessage.equals("") && !response.equals("")) {
                    result = true;
                }
            }
        } catch (InterruptedException e) {
            // Ignored
        }
        return result;
    }

    public final void readResponse() {
        byte[] buffer = this.buffer;
        try {
            long startTime = System.currentTimeMillis();
            // After a short pause, polling stops at 7 buffered bytes or 30 s from the start; only
            // the available bytes are read, capped at the buffer size, so zero available leaves
            // response empty.
            Thread.sleep(100);

            InputStream inputStream = socket.getInputStream();
            // Wait up to 30 s for at least 7 bytes
            int available;
            while (true) {
                available = inputStream.available();
                if (available >= 7) {
                    break;
                }
                long elapsed = System.currentTimeMillis() - startTime;
                long timeout = 30000;

                if (timeout <= elapsed) {
                    break;
                }
                Thread.sleep(1);
            }

            int bytesRead = available >= buffer.length
                ? inputStream.read(buffer)
                : inputStream.read(buffer, 0, available);

            if (bytesRead > 0) {
                response = new String(buffer, 0, bytesRead);
            } else {
                response = "";
            }
        } catch (Exception e) {
            String exMessage = e.getMessage();
            if (exMessage != null) {
                errorMessage = exMessage;
            } else {
                errorMessage = e.toString();
            }
        }
    }
}
