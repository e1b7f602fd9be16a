/*
 * Runs one TCP connection in a mode fixed by the constructor. Mode 0, built for a ThreadBase,
 * dials out and retries after the owner's delay until a socket opens. Mode 1, built for a
 * TcpServerThread, binds a server socket and accepts one client. It replies with ICY only when the
 * request path names the caster's mount point. connect, handleResponse and isReady switch on the
 * mode.
 */
package net.renvanix;

import android.net.Network;

import rpc.CallbackHolder;

import app.misc.DispatchHolder;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;

import jp.garmerix.drgps.gnss.ntrip.TcpServerThread;

public class SocketThread
extends ClientHandler {
    public Object boundSocket;
    public Object network;
    public final StreamWorker owner;
    public final int mode;

    /**
     * The client constructor opens nothing, leaving boundSocket and network null, so connect uses
     * a plain Socket unless both are set later.
     */
    public SocketThread(ThreadBase threadBase, String string, int n) {
        super(string, n);
        this.boundSocket = null;
        this.mode = 0;
        this.owner = threadBase;
        this.network = null;
    }

    public SocketThread(TcpServerThread ntripCaster, String string, int n) {
        super(string, n);
        this.boundSocket = null;
        this.mode = 1;
        this.owner = ntripCaster;
        this.network = ntripCaster;
        try {
            // Binds with a backlog of 50; on failure the message is kept and boundSocket stays
            // null, so connect tries to bind again.
            this.boundSocket = new ServerSocket(n, 50, InetAddress.getByName(string));
        }
        catch (IOException iOException) {
            this.errorMessage = iOException.getMessage() != null ? iOException.getMessage() : iOException.toString();
        }
    }

    @Override
    public final void disconnect() {
        switch (this.mode) {
            case 1: {
                // Closing the server socket makes a blocked accept throw, ending connect's wait;
                // the reference is cleared only when close succeeds.
                if ((ServerSocket) this.boundSocket != null) {
                    try {
                        ((ServerSocket) this.boundSocket).close();
                        this.boundSocket = null;
                    }
                    catch (IOException iOException) {
                    }
                }
                super.disconnect();
                return;
            }
            default: {
                super.disconnect();
                return;
            }
        }
    }

    @Override
    public void connect() {
        String string = this.host;
        int n = this.port;
        switch (this.mode) {
            case 0: {
                // Each attempt sets state 1; success breaks out, while failure records the
                // message, sets state 9 and sleeps the owner's retry delay until stopped is set.
                while (!this.stopped) {
                    try {
                        this.state = 1;
                        // A local address is used only together with a Network; a boundSocket
                        // without a network makes no socket, so the attempt counts as failed.
                        if (this.boundSocket != null) {
                            if (this.network != null) {
                                this.socket = ((Network) this.network).getSocketFactory().createSocket(string, n, (InetAddress) this.boundSocket, 0);
                            }
                        } else {
                            this.socket = new Socket(string, n);
                        }
                        if (this.socket != null) break;
                    }
                    catch (Exception exception) {
                        this.errorMessage = exception.getMessage() != null ? exception.getMessage() : exception.toString();
                    }
                    try {
                        this.state = 9;
                        Thread.sleep(((ThreadBase)this.owner).getRetryDelay());
                    }
                    catch (InterruptedException interruptedException) {
                        interruptedException.printStackTrace();
                    }
                }
                break;
            }
            case 1: {
                try {
                    if (this.boundSocket == null) {
                        ServerSocket serverSocket = null;
                        try {
                            serverSocket = new ServerSocket(n, 50, InetAddress.getByName(string));
                        }
                        catch (IOException iOException) {
                            this.errorMessage = iOException.getMessage() != null ? iOException.getMessage() : iOException.toString();
                        }
                        this.boundSocket = serverSocket;
                    }
                    if ((ServerSocket) this.boundSocket != null) {
                        // State becomes 3 while accept blocks for one client, whose socket then
                        // becomes this.socket.
                        this.state = 3;
                        this.socket = ((ServerSocket) this.boundSocket).accept();
                        this.socket.getRemoteSocketAddress().toString();
                    }
                }
                catch (Exception exception) {
                    this.errorMessage = exception.getMessage() != null ? exception.getMessage() : exception.toString();
                }
                break;
            }
        }
    }

    @Override
    public boolean isReady() {
        // Mode 0 is ready at once; mode 1 only once an accepted client has had its ICY reply.
        switch (this.mode) {
            case 0: {
                return true;
            }
        }
        return this.state == 5 && this.isConnected();
    }

    @Override
    public boolean handleResponse(byte[] byArray, int n) {
        switch (this.mode) {
            case 0: {
                return true;
            }
        }
        TcpServerThread ntripCaster = (TcpServerThread)this.owner;
        // parse the client's request line and headers
        String[] lines = null;
        // Empty input or input starting with CR or LF is not parsed, and neither are undecodable
        // bytes, so such calls return false.
        if (byArray != null && n != 0 && byArray[0] != 13 && byArray[0] != 10) {
            try {
                lines = new String(byArray, 0, n, "utf8").split("\r\n");
            }
            catch (Exception exception) {
                lines = null;
            }
        }
        DispatchHolder dispatchHolder = null;
        if (lines != null && lines.length != 0) {
            CallbackHolder callbackHolder = null;
            if (lines[0] != null) {
                String[] parts = lines[0].split(" ");
                // The request line must split on spaces into exactly three parts, as in "GET /MP1
                // HTTP/1.1".
                if (parts == null || parts.length == 3) {
                    callbackHolder = new CallbackHolder(parts[0], parts[1], parts[2], 28, 0);
                }
            }
            if (callbackHolder != null) {
                // Header lines run from the second line up to the first empty line, or to the end
                // when there is none.
                int end = 0;
                while (end < lines.length && !lines[end].isEmpty()) {
                    ++end;
                }
                String[] headerLines = Arrays.copyOfRange(lines, 1, end);
                HashMap headers = new HashMap<>();
                if (headerLines != null && headerLines.length != 0) {
                    for (String line : headerLines) {
                        // Each header splits at its first colon with the value trimmed, so "Host:
                        // a:1" keeps "a:1"; lines without a colon are skipped and a repeated name
                        // keeps its last value.
                        String[] pair = line.split(":", 2);
                        if (pair == null || pair.length == 2) {
                            headers.put(pair[0], pair[1].trim());
                        }
                    }
                }
                dispatchHolder = new DispatchHolder(callbackHolder, headerLines, headers);
            }
        }
        if (dispatchHolder == null) return false;
        byte[] byArray2 = null;
        boolean accepted = true;
        String requestPath = (String)((CallbackHolder)dispatchHolder.first).path;
        // The path minus its first character must equal the mount point: with mountPoint "MP1",
        // "/MP1" earns "ICY 200 OK" and true, while any other path gets nothing sent and false.
        if (requestPath != null && !requestPath.isEmpty() && requestPath.substring(1).equals(ntripCaster.mountPoint)) {
            byArray2 = "ICY 200 OK\r\n\r\n".getBytes();
        } else {
            accepted = false;
        }
        if (byArray2 != null) {
            this.sendBytes(byArray2, byArray2.length);
        }
        return accepted;
    }
}
