/*
 * TCP client worker that sends the payload of type 1 frames through a mode-0 SocketThread named
 * "TcpClientThread", retrying connections every 5000 ms.
 */
package net.renvanix;

import app.bt.NtripSession;

import app.gnss.FrameHeader;

public class ThreadBase
extends StreamWorker {
    public ThreadBase(String string, int n) {
        super(n, "TcpClientThread", string);
    }

    @Override
    public ClientHandler createWorker(int n, String string) {
        ClientHandler clientHandler = new SocketThread(this, string, n);
        return clientHandler;
    }

    @Override
    public boolean process(byte[] byArray, FrameHeader frameHeader, NtripSession ntripSession) {
        if (frameHeader != null && frameHeader.type == 1) {
            // Only dataLength bytes are sent; other frame types and a null header return false.
            return this.sendBytes(byArray, frameHeader.dataLength);
        }
        return false;
    }

    public int getRetryDelay() {
        return 5000;
    }

    public ThreadBase(int n, String string, String string2) {
        super(n, string, string2);
    }
}
