/*
 * Writes and reads a six-byte payload of three shorts in the order periodMs, navRate, timeSystem;
 * read consumes the header first.
 */
package app.gnss;

import java.nio.ByteBuffer;

public final class MeasurementRate extends BinaryMessage {
    public short periodMs;
    public short navRate;
    public short timeSystem;

    public MeasurementRate() {
        // Defaults are 100, 1 and 1, and payloadLength 6 matches the three shorts that write
        // emits.
        this.periodMs = (short) 100;
        this.navRate = (short) 1;
        this.timeSystem = (short) 1;
        this.messageId = (byte) 8;
        this.payloadLength = (short) 6;
    }

    @Override
    public final void write(ByteBuffer b) {
        b.putShort(this.periodMs);
        b.putShort(this.navRate);
        b.putShort(this.timeSystem);
    }

    @Override
    public final BinaryMessage read(ByteBuffer b) {
        if (b == null) {
            return null;
        }
        readHeader(b);
        this.periodMs = b.getShort();
        this.navRate = b.getShort();
        this.timeSystem = b.getShort();
        return this;
    }
}
