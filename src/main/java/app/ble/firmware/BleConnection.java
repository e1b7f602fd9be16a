/*
 * Adapts a BleGattManager to the transport interface. connect installs a fresh BleGattCallback,
 * starts the GATT link and polls the manager's state until the link is ready or lost; the callback
 * updates that state from Bluetooth events. On success it binds 2-byte ReadCommand and
 * WriteCommand objects to the manager as the reader and writer.
 */
package app.ble.firmware;

import android.util.Log;

public final class BleConnection extends BleTransport {
    /**
     * Must be set before connect. While it is null, connect returns 1001, cancel and close do
     * nothing and isConnected reports false.
     */
    public BleGattManager manager;

    public BleConnection(String address) {
        super(address);
    }

    @Override
    public void cancel() {
        if (this.manager != null) {
            // Setting closed first makes the polling loop in connect stop and return 1001; close
            // skips this and only disconnects.
            this.manager.closed = true;
            this.manager.disconnect();
        }
    }

    @Override
    public void close() {
        if (this.manager != null) {
            this.manager.disconnect();
        }
    }

    @Override
    public int connect(int channel, boolean secure) {
        if (this.manager == null) {
            return 1001;
        }
        BleGattManager gattManager = this.manager;
        String address = this.address;
        gattManager.closed = false;
        gattManager.address = address;
        gattManager.gattCallback = new BleGattCallback(gattManager);
        int attempt = 0;
        // A round ends when state reaches 5 while closed is still false, which starts the next of
        // at most three tries.
        while (attempt < 3) {
            Log.d("BLE ", "Connect try ");
            if (!this.manager.startConnect()) {
                return 1001;
            }
            // wait until the connection is ready, closed or lost
            while (true) {
                if (!this.manager.closed) {
                    if (this.manager.state == 5) {
                        break;
                    } else if (this.manager.state == 3) {
                        ReadCommand readCommand = new ReadCommand();
                        readCommand.bytes = new byte[2];
                        readCommand.manager = this.manager;
                        this.reader = readCommand;
                        WriteCommand writeCommand = new WriteCommand();
                        writeCommand.bytes = new byte[2];
                        writeCommand.manager = this.manager;
                        this.writer = writeCommand;
                        return 1000;
                    } else {
                        try {
                            Thread.sleep(10L, 0);
                        } catch (InterruptedException e) {
                        }
                    }
                } else {
                    break;
                }
            }
            if (this.manager.closed) {
                return 1001;
            }
            attempt++;
        }
        return 1001;
    }

    @Override
    public String getAddress() {
        return this.address;
    }

    @Override
    public boolean isBonded() {
        return false;
    }

    @Override
    public boolean isConnected() {
        // True while the manager holds a gatt; the callback clears it on any disconnect other than
        // status 133.
        return this.manager != null && this.manager.gatt != null;
    }

}
