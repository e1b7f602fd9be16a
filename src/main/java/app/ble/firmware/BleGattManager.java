package app.ble.firmware;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;

import app.bt.ServiceHelper;

/**
 * GATT link to a BLE receiver. state: 0 idle, 1 connecting, 3 ready (MTU set), 4 reconnecting
 * after status 133, 5 link lost, 6 discovering services, 7 service found. closed stops the
 * connect loop of BleConnection.
 */
public final class BleGattManager {
    public boolean closed;
    public boolean connected;
    /**
     * Volatile because ReadCommand checks it from the reading thread without a lock.
     */
    public volatile int state;
    public Handler handler;
    public BluetoothGatt gatt;
    public String address;
    public Context context;
    public BluetoothAdapter adapter;
    public BleGattCallback gattCallback;

    /** Starts connectGatt to address; false when there is no adapter, address or callback. */
    public boolean startConnect() {
        if (this.adapter == null || this.gattCallback == null || this.address == null
                || !BluetoothAdapter.checkBluetoothAddress(this.address)) {
            return false;
        }
        try {
            BluetoothDevice device = this.adapter.getRemoteDevice(this.address);
            // Set before connectGatt so callbacks arriving during the call already see a connect
            // in progress.
            this.state = 1;
            this.gatt = ServiceHelper.connectGatt(device, this.context, this.gattCallback);
            return this.gatt != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** Drops the GATT link; state 5 ends the current connect attempt. */
    public void disconnect() {
        BluetoothGatt current = this.gatt;
        // Cleared first so ReadCommand and WriteCommand see no link while it is being closed.
        this.gatt = null;
        if (current != null) {
            try {
                // Errors from closing are ignored so the callback reset and state 5 still happen.
                current.disconnect();
                current.close();
            } catch (Exception e) {
            }
        }
        if (this.gattCallback != null) {
            this.gattCallback.resetState();
        }
        setState(5);
    }

    public void setState(int newState) {
        this.state = newState;
        // connected is true only in state 3.
        this.connected = newState == 3;
    }

    public void updateState(int newState) {
        setState(newState);
    }

    public void handleFailure() {
        disconnect();
    }
}
