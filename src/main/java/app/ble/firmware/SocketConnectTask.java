/*
 * Runs the blocking socket connect for BtSocketConnection on the thread that connect starts,
 * writing the outcome back into the shared connection fields.
 */
package app.ble.firmware;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;

public final class SocketConnectTask implements Runnable {
    public final BtSocketConnection connection;
    public final int channel;
    public final boolean secure;

    public SocketConnectTask(BtSocketConnection connection, int channel, boolean secure) {
        this.connection = connection;
        this.channel = channel;
        this.secure = secure;
    }

    @Override
    public final void run() {
        try {
            // Skipped when already aborted or when no socket exists; connect then sees an
            // unconnected socket and returns 1001.
            if (!this.connection.aborted && this.connection.socket != null) {
                this.connection.socket.connect();
            }
        } catch (IOException e) {
            // first attempt failed: create a new socket and try once more
            if (!this.connection.aborted) {
                try {
                    // The replacement socket is built the same way as in connect: by SPP lookup
                    // for channel -1, otherwise on the given channel.
                    this.connection.socket = this.channel == -1 ?
                            (this.secure ?
                                    this.connection.device.createRfcommSocketToServiceRecord(BtSocketConnection.SPP_UUID)
                                    : this.connection.device.createInsecureRfcommSocketToServiceRecord(BtSocketConnection.SPP_UUID)) :
                            this.connection.createSocket(this.secure, this.channel);

                    if (!this.connection.aborted) {
                        this.connection.socket.connect();
                    }
                } catch (Exception e2) {
                    if (e.getMessage() == null) {
                        e2.toString();
                    }
                }
            }
        } catch (Exception e) {
            // A non-I/O failure marks the connection aborted, so connect closes the socket and
            // returns 1001.
            this.connection.aborted = true;
        }
    }
}
