/*
 * Serializes a one-byte mode and four ints, plus a second group of four ints only when mode is 2.
 * read decodes the same layout after the header.
 */
package app.gnss;

import java.nio.ByteBuffer;

public final class ArrayConfig extends BinaryMessage {
    public byte mode;
    /**
     * Both arrays must already hold at least four entries, because neither read nor write
     * allocates them.
     */
    public int[] values;
    public int[] extraValues;

    public ArrayConfig() {
    }

    @Override
    public final void write(ByteBuffer b) {
        int i;
        int j = 0;
        b.put(this.mode);
        for (i = 0; i < 4; i++) {
            b.putInt(this.values[i]);
        }
        if (this.mode == (byte) 2) {
            while (j < 4) {
                b.putInt(this.extraValues[j]);
                j++;
            }
        }
    }

    @Override
    public final BinaryMessage read(ByteBuffer b) {
        int i;
        int j = 0;
        if (b == null) {
            return null;
        }
        readHeader(b);
        this.mode = b.get();
        for (i = 0; i < 4; i++) {
            this.values[i] = b.getInt();
        }
        if (this.mode == (byte) 2) {
            while (j < 4) {
                this.extraValues[j] = b.getInt();
                j++;
            }
        } else {
            // Zeroing extraValues stops an earlier mode-2 read from leaving stale values behind.
            for (i = 0; i < 4; i++) {
                this.extraValues[i] = 0;
            }
        }
        return this;
    }
}
