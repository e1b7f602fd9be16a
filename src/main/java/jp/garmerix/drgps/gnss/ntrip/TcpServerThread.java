/*
 * TCP output stream that forwards received frames. process accepts only frames whose header type
 * is 3, passes their sequence and data length to the NTRIP session when one is given, and hands
 * data and dataLength to sendBytes. createWorker gives each connection a plain SocketThread.
 */
package jp.garmerix.drgps.gnss.ntrip;

import output.DataSink;

import app.gnss.FrameHeader;

import net.renvanix.ClientHandler;
import net.renvanix.SocketThread;
import net.renvanix.ThreadedStream;

public final class TcpServerThread extends ThreadedStream {
    public DataSink encoder;
    public String mountPoint;

    @Override
    public final ClientHandler createWorker(int port, String host) {
        return new SocketThread(this, host, port);
    }

    @Override
    public final boolean process(byte[] data, FrameHeader header, app.bt.NtripSession ntripSettings) {
        // A null header, or any type other than 3, is rejected without sending.
        if (header == null || header.type != 3) return false;
        if (ntripSettings != null) {
            ntripSettings.updateChannel(header.sequence, header.dataLength);
        }
        return sendBytes(data, header.dataLength);
    }

    public TcpServerThread(int clientMode, String password, String username) {
        super(clientMode, password, username);
    }
}
