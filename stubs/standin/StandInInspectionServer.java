// Stands in for the factory's inspection server (a TCP server that can't be had here), listening on 127.0.0.1 for the
// receiver diagnostic's requests: one request a connection, its decimal code followed by the payload, answered with
// "result=1" or an error value. Codes 1, 2 and 7 lock a receiver's MAC (a MAC already locked: result=-7), 3 unlocks
// it, 4 records a test result ("MAC,mode,serial,stage,...", which ends the MAC's lock) and 5 records a registration
// ("mode,serial,flag"). An unlock or result of a MAC that holds no lock, and an unknown code, get result=-1.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class StandInInspectionServer implements Closeable {
    /** Every request received (code and payload), in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** The payloads of the results and of the registrations recorded. */
    public final List<String> results = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> registrations = Collections.synchronizedList(new ArrayList<String>());
    /** The MACs locked now. */
    public final Set<String> locked = Collections.synchronizedSet(new HashSet<String>());

    private final ServerSocket server;

    /** Listens on a free port of 127.0.0.1. */
    public StandInInspectionServer() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> {
            try {
                while (true) {
                    try (Socket socket = server.accept()) {
                        String request = read(socket);
                        requests.add(request);
                        socket.getOutputStream().write(answer(request).getBytes(StandardCharsets.US_ASCII));
                        socket.getOutputStream().flush();
                    } catch (SocketTimeoutException e) {
                        // a peer that sent nothing gets no answer
                    }
                }
            } catch (IOException e) {
                // closed
            }
        }, "StandInInspectionServer");
        thread.setDaemon(true);
        thread.start();
    }

    /** The port the server listens on. */
    public int port() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    /** The request: what arrives until the client pauses, as the client sends it in one write and then waits. */
    private static String read(Socket socket) throws IOException {
        socket.setSoTimeout(5000);
        InputStream in = socket.getInputStream();
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n = in.read(buffer);
        socket.setSoTimeout(50);
        try {
            while (n > 0) {
                request.write(buffer, 0, n);
                n = in.read(buffer);
            }
        } catch (SocketTimeoutException e) {
            // the client has sent its request and waits for the answer
        }
        return request.toString("US-ASCII");
    }

    private String answer(String request) {
        if (request.isEmpty()) {
            return "result=-1";
        }
        int code = request.charAt(0) - '0';
        String payload = request.substring(1);
        String mac = payload.split(",", -1)[0];
        switch (code) {
            case 1:
            case 2:
            case 7:
                return locked.add(mac) ? "result=1" : "result=-7";
            case 3:
                return locked.remove(mac) ? "result=1" : "result=-1";
            case 4:
                if (!locked.remove(mac)) {
                    return "result=-1";
                }
                results.add(payload);
                return "result=1";
            case 5:
                registrations.add(payload);
                return "result=1";
            default:
                return "result=-1";
        }
    }
}
