package app.ble.firmware;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Output stream that writes to the tx characteristic in pieces of the usable MTU payload. A
 * write the stack refuses (one request at a time) is tried again for up to a second.
 */
public final class WriteCommand extends OutputStream {
    public byte[] bytes;
    public BleGattManager manager;

    @Override
    public void write(int value) throws IOException {
        // bytes must have room for at least one byte.
        this.bytes[0] = (byte) value;
        write(this.bytes, 0, 1);
    }

    @Override
    public void write(byte[] data, int offset, int length) throws IOException {
        BleGattManager gattManager = this.manager;
        BleGattCallback callback = gattManager != null ? gattManager.gattCallback : null;
        if (callback == null || callback.txCharacteristic == null) {
            throw new IOException("BLE link not ready");
        }
        // Pieces are at least 20 bytes; 50 bytes with mtu 20 go as 20, 20 and 10.
        int piece = Math.max(20, callback.mtu);
        for (int position = offset; position < offset + length; position += piece) {
            byte[] value = Arrays.copyOfRange(data, position, Math.min(offset + length, position + piece));
            BluetoothGattCharacteristic characteristic = callback.txCharacteristic;
            // The value is set once, so every retry sends the same piece.
            characteristic.setValue(value);
            // The one-second limit applies to each piece, not to the whole write.
            long deadline = System.currentTimeMillis() + 1000;
            while (true) {
                // Read again on each try so a disconnect ends the wait at once.
                BluetoothGatt gatt = gattManager.gatt;
                if (gatt == null) {
                    throw new IOException("BLE link lost");
                }
                if (gatt.writeCharacteristic(characteristic)) {
                    break;
                }
                if (System.currentTimeMillis() > deadline) {
                    throw new IOException("BLE write refused");
                }
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
        }
    }
}
