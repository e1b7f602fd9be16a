package androidx.fragment.app;

import app.gnss.BinaryMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * The renamer's name for the app's list of UBX messages read from assistance data files (the R8
 * holder's kind 5, the only kind the app uses): {@link #j} reads the files, {@link #i} holds the
 * messages in file order and {@link #h} is the index of the next one to send.
 */
public final class n_2 {
    public final ArrayList i = new ArrayList();
    public int h;

    public n_2(int kind) {
    }

    /**
     * Reads every UBX frame (B5 62, class, id, length, payload, checksum) of the files into
     * {@link #i}; bytes outside a frame and frames with a bad checksum are skipped. Returns false
     * when there are no files or one cannot be read.
     */
    public boolean j(File[] files) {
        if (files == null) {
            return false;
        }
        for (File file : files) {
            byte[] data;
            try (InputStream in = new FileInputStream(file)) {
                // read may return fewer bytes than asked, so it loops until the array is full or
                // the stream ends.
                data = new byte[(int) file.length()];
                int n = 0;
                while (n < data.length) {
                    int r = in.read(data, n, data.length - n);
                    if (r < 0) {
                        break;
                    }
                    n += r;
                }
            } catch (IOException e) {
                // One unreadable file fails the whole call; frames already added from earlier
                // files stay in i.
                return false;
            }
            int p = 0;
            // 8 is the smallest frame: 6 header bytes and 2 checksum bytes around an empty
            // payload.
            while (p + 8 <= data.length) {
                if (data[p] != (byte) 0xB5 || data[p + 1] != 0x62) {
                    p++;
                    continue;
                }
                int length = (data[p + 4] & 0xff) | (data[p + 5] & 0xff) << 8;
                // A frame cut off at the end of the file ends the scan of that file; the next file
                // is still read.
                if (p + 8 + length > data.length) {
                    break;
                }
                int a = 0;
                int b = 0;
                // Fletcher checksum over class, id, length and payload, bytes p + 2 to p + 5 +
                // length.
                for (int k = p + 2; k < p + 6 + length; k++) {
                    a = (a + data[k]) & 0xff;
                    b = (b + a) & 0xff;
                }
                if (data[p + 6 + length] == (byte) a && data[p + 7 + length] == (byte) b) {
                    byte[] payload = new byte[length];
                    System.arraycopy(data, p + 6, payload, 0, length);
                    i.add(new Frame(data[p + 2], data[p + 3], payload));
                    p += 8 + length;
                } else {
                    // A bad checksum moves on by one byte only, so a B5 62 inside the rejected
                    // bytes can still start a frame.
                    p++;
                }
            }
        }
        return true;
    }

    /** One UBX frame as read, sent again as it was. */
    static final class Frame extends BinaryMessage {
        final byte[] payload;

        Frame(byte messageClass, byte id, byte[] payload) {
            // protocolVersion carries the UBX class byte, as BleTransport.waitResponse compares it
            // with the class.
            this.protocolVersion = messageClass;
            this.messageId = id;
            this.payloadLength = (short) payload.length;
            this.payload = payload;
        }

        @Override
        public BinaryMessage read(ByteBuffer byteBuffer) {
            return null;
        }

        @Override
        public void write(ByteBuffer byteBuffer) {
            // Only the payload is written; class, id and length travel in the fields set by the
            // constructor.
            byteBuffer.put(payload);
        }
    }
}
