package jp.garmerix.drgps.gnss.ntrip;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import net.renvanix.SessionListener;

/**
 * A serial-port (SPP) Bluetooth link to the device at deviceAddress, kept open on its own thread
 * until stop(): a lost or refused connection is tried again after 5 s. state follows the status
 * codes of the other NTRIP streams: 1 connecting, 5 running, 6 closed, 9 waiting to retry.
 * Subclasses read what the device sends in readStream.
 */
public abstract class BluetoothLink implements SessionListener, Runnable {
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public final Context context;
    public final String deviceAddress;
    public volatile BluetoothSocket socket;
    public volatile int state = 0;
    public volatile boolean stopped = true;
    public volatile String errorMessage = "";
    public Thread thread;

    public BluetoothLink(Context context, String deviceAddress) {
        this.context = context;
        this.deviceAddress = deviceAddress;
    }

    /** Reads from the connected device until it closes the link or the link is stopped. */
    public abstract void readStream(InputStream input) throws IOException;

    @Override
    public final boolean start() {
        if (thread != null && thread.isAlive()) {
            return false;
        }
        stopped = false;
        thread = new Thread(this, getClass().getSimpleName());
        thread.start();
        return true;
    }

    @Override
    public final void run() {
        while (!stopped) {
            state = 1;
            try {
                BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
                BluetoothSocket s = adapter.getRemoteDevice(deviceAddress).createRfcommSocketToServiceRecord(SPP_UUID);
                socket = s;
                adapter.cancelDiscovery();
                s.connect();
                errorMessage = "";
                state = 5;
                readStream(s.getInputStream());
            } catch (IOException | RuntimeException e) {
                if (!stopped) {
                    errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
                }
            }
            closeSocket();
            if (!stopped) {
                state = 9;
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        state = 6;
    }

    /** Writes length bytes of data to the device; false when no link is open or the write fails. */
    public final synchronized boolean sendBytes(byte[] data, int length) {
        BluetoothSocket s = socket;
        if (stopped || s == null || state != 5) {
            return false;
        }
        try {
            OutputStream output = s.getOutputStream();
            output.write(data, 0, length);
            output.flush();
            return true;
        } catch (IOException | RuntimeException e) {
            errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
            closeSocket();
            return false;
        }
    }

    public final void closeSocket() {
        BluetoothSocket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    @Override
    public final void stop() {
        stopped = true;
        closeSocket();
        Thread t = thread;
        if (t != null) {
            t.interrupt();
            try {
                t.join(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        thread = null;
    }

    @Override
    public final int getState() {
        return state;
    }

    @Override
    public final boolean isOpen() {
        return !stopped && socket != null && state == 5;
    }

    @Override
    public final String getError() {
        return errorMessage;
    }

    @Override
    public final boolean isStopped() {
        return stopped;
    }
}
