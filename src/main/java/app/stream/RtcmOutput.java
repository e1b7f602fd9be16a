package app.stream;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import app.bt.NtripSession;
import app.gnss.FrameHeader;

/**
 * The moving base's RTCM over Bluetooth (PREF_MB_RTCM_BT_OUT): the phone offers a serial-port
 * service under target, a rover device connects to it, and every RTCM frame the base receiver sends
 * is passed on to that device. With autoReconnect the service waits for the next rover after one
 * leaves. address is the connected rover's address, "" while none is connected.
 */
public final class RtcmOutput implements Runnable {
    public BluetoothSocket connection;
    public String address;
    public boolean autoReconnect;
    public String lastError;
    public Context context;
    public UUID target;
    private BluetoothServerSocket server;
    private Thread thread;
    private volatile boolean stopped = true;

    public boolean start() {
        BluetoothManager manager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        if (adapter == null || this.target == null) {
            this.lastError = "Bluetooth not available";
            return false;
        }
        try {
            this.server = adapter.listenUsingRfcommWithServiceRecord("RTCM", this.target);
        } catch (IOException | SecurityException e) {
            this.lastError = e.getMessage() != null ? e.getMessage() : e.toString();
            return false;
        }
        // stopped is volatile because stop() sets it from another thread. It is cleared only once
        // the server socket is open, so run() never starts without a socket to accept on.
        this.stopped = false;
        this.thread = new Thread(this, "RtcmOutputThread");
        this.thread.start();
        return true;
    }

    /** Accepts one rover at a time and holds it until it disconnects. */
    @Override
    public void run() {
        while (!this.stopped) {
            BluetoothSocket socket;
            try {
                // accept() blocks until a rover connects. Closing the server in stop() makes it
                // throw, which is how the loop ends while waiting.
                socket = this.server.accept();
            } catch (IOException e) {
                // A failure caused by stop() closing the server is not recorded as an error.
                if (!this.stopped) {
                    this.lastError = e.getMessage() != null ? e.getMessage() : e.toString();
                }
                break;
            }
            // Taken under the same lock as send() and closeConnection(), so a frame is never
            // written to a socket that is being set or closed.
            synchronized (this) {
                this.connection = socket;
                this.address = socket.getRemoteDevice().getAddress();
            }
            try {
                InputStream input = socket.getInputStream();
                // read() blocks until the rover disconnects (it then returns -1) or stop() closes
                // the socket (it then throws).
                while (!this.stopped && input.read() != -1) {
                    // the rover sends nothing we use; the read ends when it disconnects
                }
            } catch (IOException e) {
            }
            closeConnection();
            // Without autoReconnect the thread ends after the first rover leaves.
            if (!this.autoReconnect) {
                break;
            }
        }
    }

    /** Passes an RTCM frame to the connected rover. */
    public synchronized boolean send(byte[] data, FrameHeader header, NtripSession session) {
        // Only frames of type 3 are passed on. Other frames, or frames sent while no rover is
        // connected, return false.
        if (header == null || header.type != 3 || this.connection == null) {
            return false;
        }
        try {
            // Only the first header.dataLength bytes are sent, so data may be a larger buffer but
            // must hold at least that many.
            this.connection.getOutputStream().write(data, 0, header.dataLength);
        } catch (IOException e) {
            this.lastError = e.getMessage() != null ? e.getMessage() : e.toString();
            return false;
        }
        if (session != null) {
            // The session counts only frames that were actually written.
            session.updateChannel(header.sequence, header.dataLength);
        }
        return true;
    }

    private synchronized void closeConnection() {
        if (this.connection != null) {
            try {
                this.connection.close();
            } catch (IOException e) {
            }
        }
        this.connection = null;
        this.address = "";
    }

    public void stop() {
        // This is set before the server is closed, so the accept failure that follows reads as a
        // stop rather than an error.
        this.stopped = true;
        try {
            if (this.server != null) {
                this.server.close();
            }
        } catch (IOException e) {
        }
        closeConnection();
        if (this.thread != null) {
            try {
                // Waits at most 500 ms; the thread may still be ending when stop() returns.
                this.thread.join(500L);
            } catch (InterruptedException e) {
            }
            this.thread = null;
        }
    }
}
