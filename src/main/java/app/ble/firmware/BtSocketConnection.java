/*
 * Classic Bluetooth RFCOMM transport; subclasses supply the device through findDevice. connect
 * opens a socket either through the SPP service record or on a fixed channel. It connects the
 * socket on a separate thread that it joins, then exposes the socket streams as writer and reader.
 * cancel, close or the connect thread can set the aborted flag; connect checks it at each stage,
 * so an abort yields 1001 and releases the socket.
 */
package app.ble.firmware;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;

import app.bt.ServiceHelper;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.UUID;

public abstract class BtSocketConnection extends BleTransport {
    /**
     * The standard Serial Port Profile UUID, used when no channel is given.
     */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public BluetoothAdapter adapter;
    public BluetoothDevice device;
    public BluetoothSocket socket;

    /**
     * Returning null makes connect return 1002 without touching the adapter.
     */
    public abstract BluetoothDevice findDevice();

    public BtSocketConnection(String address) {
        super(address);
    }

    // opens an RFCOMM socket on a fixed channel through the hidden BluetoothDevice method
    public final BluetoothSocket createSocket(boolean secure, int channel) throws IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        // The method is looked up by name on the device's runtime class; any reflection failure
        // propagates to connect, which returns 1003.
        String methodName = secure ? "createRfcommSocket" : "createInsecureRfcommSocket";
        return (BluetoothSocket) this.device.getClass().getMethod(methodName, Integer.TYPE)
                .invoke(this.device, Integer.valueOf(channel));
    }


    @Override
    public void cancel() {
        // Unlike close, this leaves reader, writer, device and adapter untouched when no socket
        // exists yet, but it still marks the transport aborted.
        this.aborted = true;
        if (this.socket != null) {
            close();
        }
    }


    @Override
    public void close() {
        // Set first so a connect in progress sees the abort after its thread joins.
        this.aborted = true;
        try {
            if (this.socket != null) {
                this.socket.close();
            }

            try {
                if (this.reader != null) {
                    this.reader.close();
                }
            } catch (Exception e) {
            }

            this.reader = null;

            try {
                if (this.writer != null) {
                    this.writer.close();
                }
            } catch (Exception e) {
            }

            this.writer = null;
        } catch (Exception e) {
            // Reached only if socket.close() throws; a second close is tried and its failure
            // ignored.
            try {
                this.socket.close();
            } catch (Exception e2) {
            }
        }

        this.socket = null;
        this.device = null;
        this.adapter = null;
    }



    @Override
    public int connect(int channel, boolean secure) {
        try {
            this.device = findDevice();
            if (this.device == null) {
                return 1002;
            }

            // Before API 31, discovery is cancelled and polled every 50 ms until it stops. adapter
            // must be non-null here, or the exception becomes 1003.
            if (Build.VERSION.SDK_INT < 31) {
                this.adapter.cancelDiscovery();

                while (this.adapter.isDiscovering()) {
                    if (this.aborted) {
                        break;
                    }

                    sleep(50);
                }
            }


            // Channel -1 selects the SDP lookup by SPP_UUID; any other value connects straight to
            // that RFCOMM channel.
            if (channel == -1) {
                try {
                    this.socket = secure ?
                            this.device.createRfcommSocketToServiceRecord(SPP_UUID) :
                            this.device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
                } catch (IOException e) {
                    return 1003;
                }
            } else {
                this.socket = createSocket(secure, channel);
            }


            // The socket connect runs on its own thread, but join keeps this method blocking until
            // it finishes.
            SocketConnectTask connectTask = new SocketConnectTask(this, channel, secure);
            Thread connectThread = new Thread(connectTask);
            connectThread.setName("BTConnectThread");
            connectThread.start();
            connectThread.join();

            if (this.aborted) {
                if (this.socket != null && this.socket.isConnected()) {
                    this.socket.close();
                }

                return 1001;
            }

            // If the task's second attempt also fails, the socket is left unconnected and connect
            // ends here.
            if (!isConnected()) {
                return 1001;
            }

            if (Build.VERSION.SDK_INT >= 23) {
                ServiceHelper.queryMaxReceivePacketSize(this.socket);
            }

            this.writer = this.socket.getOutputStream();
            this.reader = this.socket.getInputStream();
            // Counters restart at zero for the new session.
            this.rxCount = 0;
            this.txCount = 0;
            return 1000;

        } catch (Exception e) {
            return 1003;
        }

    }

    @Override
    public String getAddress() {
        return this.device.getAddress();
    }

    @Override
    public boolean isConnected() {
        return this.socket != null && this.socket.isConnected();
    }

}
