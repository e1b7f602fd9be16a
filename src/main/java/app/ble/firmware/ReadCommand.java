package app.ble.firmware;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Semaphore;

/**
 * Input stream over the notification buffer of the GATT callback. read blocks until bytes come
 * or the link is lost; reset drops what is buffered.
 */
public final class ReadCommand extends InputStream {
    public byte[] bytes;
    public BleGattManager manager;

    @Override
    public int available() {
        BleGattCallback callback = this.manager != null ? this.manager.gattCallback : null;
        // 0 while no callback is set, so nextByte keeps waiting.
        return callback == null ? 0 : callback.pendingBytes;
    }

    @Override
    public int read() throws IOException {
        // bytes must have room for at least one byte.
        int n = read(this.bytes, 0, 1);
        return n <= 0 ? -1 : this.bytes[0] & 0xff;
    }

    @Override
    public int read(byte[] target, int offset, int length) throws IOException {
        if (length == 0) {
            return 0;
        }
        while (true) {
            BleGattManager gattManager = this.manager;
            BleGattCallback callback = gattManager != null ? gattManager.gattCallback : null;
            // State 5 or a cleared gatt ends the stream with -1 even when bytes are still
            // buffered.
            if (callback == null || gattManager.gatt == null || gattManager.state == 5) {
                return -1;
            }
            Semaphore lock = callback.lock;
            int n = 0;
            try {
                lock.acquire();
                try {
                    // Bytes between ackOffset and writeOffset are unread; pendingBytes is kept
                    // equal to that count.
                    n = Math.min(length, callback.writeOffset - callback.ackOffset);
                    if (n > 0) {
                        System.arraycopy(callback.buffer, callback.ackOffset, target, offset, n);
                        callback.ackOffset += n;
                        callback.pendingBytes = callback.writeOffset - callback.ackOffset;
                    }
                } finally {
                    lock.release();
                }
            } catch (InterruptedException e) {
                // Interruption ends the read with an IOException.
                throw new IOException(e);
            }
            if (n > 0) {
                return n;
            }
            try {
                // Polls every 5 ms until data arrives, the link is lost or the thread is
                // interrupted.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
    }

    @Override
    public synchronized void reset() {
        if (this.manager != null && this.manager.gattCallback != null) {
            this.manager.gattCallback.resetState();
        }
    }
}
