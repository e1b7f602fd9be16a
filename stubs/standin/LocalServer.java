// The listening part that the stand-in servers StandInCaster and StandInDownloads share (servers that can't be had
// here): a TCP server on a free port of 127.0.0.1 that serves each accepted connection on its own daemon thread and
// closes them all on close().
package standin;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public abstract class LocalServer implements Closeable {
    private final ServerSocket server;
    private final List<Socket> sockets = new ArrayList<>();

    LocalServer() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    }

    /** Serves one accepted connection; it is closed when this returns or throws. */
    abstract void serve(Socket socket) throws IOException;

    /** Starts accepting, once the subclass has set what serve() reads. */
    final void accept(String name) {
        daemon(name, () -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    synchronized (sockets) {
                        sockets.add(socket);
                        if (server.isClosed()) quietClose(socket); // close() already went through the list
                    }
                    daemon(name, () -> {
                        try {
                            serve(socket);
                        } catch (IOException e) {
                            // the peer or close() ended the connection
                        } finally {
                            quietClose(socket);
                            synchronized (sockets) {
                                sockets.remove(socket);
                            }
                        }
                    });
                }
            } catch (IOException e) {
                // closed
            }
        });
    }

    /** The port the server listens on. */
    public int port() {
        return server.getLocalPort();
    }

    /** Stops listening and closes every connection. */
    @Override
    public void close() {
        quietClose(server);
        synchronized (sockets) {
            sockets.forEach(LocalServer::quietClose);
        }
    }

    private static void daemon(String name, Runnable body) {
        Thread thread = new Thread(body, name);
        thread.setDaemon(true);
        thread.start();
    }

    static void quietClose(Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
