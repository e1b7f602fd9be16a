/*
 * Receives GATT events for one BleGattManager and drives its state. When the service is found it
 * sets state 7, requests the MTU held in mtu, then finds the two characteristics and enables their
 * notifications. A successful MTU reply sets state 3. A disconnect either restarts the connect on
 * status 133 or closes the manager with state 5. Notification payloads are appended to a
 * 10240-byte linear buffer under a one-permit semaphore: writeOffset marks the end of the stored
 * data and pendingBytes its distance from ackOffset.
 */
package app.ble.firmware;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import app.util2.ExceptionNotifier;

import java.util.UUID;
import java.util.concurrent.Semaphore;

public final class BleGattCallback extends BluetoothGattCallback {
    /**
     * Starts at 517 as the size requested from the device; after a successful exchange it holds
     * the reply minus 5.
     */
    public int mtu;
    public final BleGattManager manager;
    public BluetoothGattCharacteristic rxCharacteristic;
    public BluetoothGattCharacteristic txCharacteristic;

    public BleGattCallback(BleGattManager bleGattManager) {
        this.manager = bleGattManager;
        this.txCharacteristic = null;
        this.rxCharacteristic = null;
        this.mtu = 517;
        writeOffset = 0;
        ackOffset = 0;
        pendingBytes = 0;
    }


    public static void enableNotify(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        // Notify and indicate each get their CCC descriptor written. For write types, plain write
        // is set first, so write without response overrides it when both properties are present.
        int properties = bluetoothGattCharacteristic.getProperties();
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
            bluetoothGatt.setCharacteristicNotification(bluetoothGattCharacteristic, true);
            BluetoothGattDescriptor descriptor = bluetoothGattCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            bluetoothGatt.writeDescriptor(descriptor);
        }

        if ((properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {
            bluetoothGatt.setCharacteristicNotification(bluetoothGattCharacteristic, true);
            BluetoothGattDescriptor descriptor = bluetoothGattCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            bluetoothGatt.writeDescriptor(descriptor);
        }

        if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
            bluetoothGattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        }

        if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {
            bluetoothGattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        }

    }


    /**
     * Takes the same lock as onCharacteristicChanged, so a reset never interleaves with an append.
     * It runs on each connect and on a final disconnect.
     */
    public final void resetState() {
        Semaphore lock = this.lock;
        try {
            lock.acquire();
            writeOffset = 0;
            ackOffset = 0;
            pendingBytes = 0;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        lock.release();
    }



    public int writeOffset;
    public int ackOffset;
    /**
     * Recomputed as writeOffset - ackOffset after each non-empty notification.
     */
    public int pendingBytes;
    /**
     * Fixed capacity with nothing to grow it, so a notification that does not fit restarts filling
     * at index 0.
     */
    public final byte[] buffer = new byte[10240];
    /**
     * A single permit makes it a mutex between the Bluetooth callback thread and any thread
     * calling resetState.
     */
    public final Semaphore lock = new Semaphore(1);

    @Override
    public final void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        super.onCharacteristicChanged(bluetoothGatt, bluetoothGattCharacteristic);
        byte[] value = bluetoothGattCharacteristic.getValue();
        Semaphore lock = this.lock;
        try {
            lock.acquire();
            // start over when the incoming data would overflow the buffer
            if (writeOffset + value.length > buffer.length) {
                // Example: writeOffset 10200 and a 100-byte value give 10300 > 10240, so the
                // buffered bytes are dropped and the value lands at 0..99.
                writeOffset = 0;
                ackOffset = 0;
            }

            if (value.length > 0) {
                // A single value longer than 10240 bytes makes arraycopy throw; the catch swallows
                // it, so that value is dropped.
                System.arraycopy(value, 0, buffer, writeOffset, value.length);
                writeOffset += value.length;
                if (value.length >= 4) {
                    String.format("sned %d/%d f=%02X f1=%02X f2=%02X e=%02X be0=%02X be1=%02X be2=%02X", Integer.valueOf(0), Integer.valueOf(value.length), Byte.valueOf(buffer[writeOffset - value.length]), Byte.valueOf(buffer[(writeOffset - value.length) + 1]), Byte.valueOf(buffer[(writeOffset - value.length) + 2]), Byte.valueOf(buffer[writeOffset - 1]), Byte.valueOf(buffer[writeOffset - 2]), Byte.valueOf(buffer[writeOffset - 3]), Byte.valueOf(buffer[writeOffset - 4]));
                } else {
                    String.format("sned %d/%d f=%02X e=%02X", Integer.valueOf(0), Integer.valueOf(value.length), Byte.valueOf(buffer[writeOffset - value.length]), Byte.valueOf(buffer[writeOffset - 1]));
                }
                // Example: ackOffset 0 and writeOffset 120 give 120 pending bytes.
                pendingBytes = writeOffset - ackOffset;
            }
        } catch (Exception e) {
            e.getMessage();
        }
        lock.release();
    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int status) {
        super.onCharacteristicRead(bluetoothGatt, bluetoothGattCharacteristic, status);
    }

    @Override 
    public final void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int status) {
        super.onCharacteristicWrite(bluetoothGatt, bluetoothGattCharacteristic, status);
        bluetoothGattCharacteristic.getUuid().toString();
    }

    @Override 
    public final void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
        super.onConnectionStateChange(bluetoothGatt, status, newState);
        BleGattManager bleGattManager = this.manager;
        // 2 and 0 are the platform's connected and disconnected states.
        if (newState == 2) {
            resetState();
            // The delayed task is posted only while the manager is still in state 1 and not
            // closed, so a connect that has moved on or been cancelled skips it.
            if (bleGattManager.state == 1 && !bleGattManager.closed) {
                bleGattManager.handler.postDelayed(new ExceptionNotifier(this, 27, bluetoothGatt), 1000L);
            }
        } else if (newState == 0) {
            // status 133: connection attempt failed, start it again
            if (status == 133) {
                bleGattManager.state = 4;
                bleGattManager.startConnect();
            } else {
                // Marking closed and setting state 5 lets BleConnection.connect leave its loop and
                // return 1001; clearing gatt makes isConnected false.
                bleGattManager.closed = true;
                if (bleGattManager.gattCallback != null) {
                    bleGattManager.gattCallback.resetState();
                }
                bleGattManager.gatt = null;
                bleGattManager.setState(5);
            }
        }
    }


    @Override 
    public final void onMtuChanged(BluetoothGatt bluetoothGatt, int newMtu, int status) {
        super.onMtuChanged(bluetoothGatt, newMtu, status);
        if (status == 0) {
            // Example: a reply of 517 stores 512.
            this.mtu = newMtu - 5;
            // BleConnection.connect waits for state 3 before it creates its reader and writer.
            this.manager.setState(3);
        } else {
            // A failed exchange drops the link, so the connect attempt ends instead of waiting.
            this.manager.handleFailure();
        }
        Log.d("BLE MTU", String.format(" Changed status=%d mtu=%d ", Integer.valueOf(status), Integer.valueOf(newMtu)));
    }

    @Override 
    public final void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
        super.onServicesDiscovered(bluetoothGatt, status);
        BleGattManager gattManager = this.manager;
        if (status == 0) {
            BluetoothGattService service = bluetoothGatt.getService(UUID.fromString("0baba001-0000-1000-8000-00805f9b34fb"));
            if (service != null) {
                // State 7 is set before the closed check, so it is recorded even when the connect
                // was cancelled in the meantime.
                gattManager.setState(7);
                if (gattManager.closed) {
                    return;
                }
                try {
                    // The 500 ms pauses on each side of requestMtu block this callback and delay
                    // the characteristic setup by about a second.
                    Thread.sleep(500L, 0);
                } catch (InterruptedException e) {
                }
                gattManager.gatt.requestMtu(this.mtu);
                try {
                    Thread.sleep(500L, 0);
                } catch (InterruptedException e2) {
                }
                // Characteristics are looked up only while null. A new callback is built for every
                // connect, so each connect starts the lookup afresh.
                if (this.rxCharacteristic == null) {
                    this.rxCharacteristic = service.getCharacteristic(UUID.fromString("0baba003-0000-1000-8000-00805f9b34fb"));
                    if (this.rxCharacteristic != null) {
                        enableNotify(bluetoothGatt, this.rxCharacteristic);
                        if (gattManager.closed) {
                            return;
                        }
                    }
                }
                if (this.txCharacteristic == null) {
                    this.txCharacteristic = service.getCharacteristic(UUID.fromString("0baba002-0000-1000-8000-00805f9b34fb"));
                    if (this.txCharacteristic != null) {
                        enableNotify(bluetoothGatt, this.txCharacteristic);
                    }
                }
                // Both characteristics are required; if either is missing the link is dropped.
                if (this.rxCharacteristic == null || this.txCharacteristic == null) {
                    gattManager.disconnect();
                    return;
                }
                return;
            }
        }
        // Reached when discovery failed or the service is absent; both cases end the link.
        gattManager.disconnect();
    }
}
