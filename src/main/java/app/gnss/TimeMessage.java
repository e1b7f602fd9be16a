/*
 * Carries a sequence number, mode and millisecond timestamp: write fills the 64-byte payload for
 * encode, and read restores the same fields after readHeader positions a received buffer.
 */
package app.gnss;

import java.nio.ByteBuffer;

public final class TimeMessage extends BinaryMessage {
    public int sequenceId = 0;
    public byte mode = 0;
    public long timestampMs = 0;

    public TimeMessage() {
        this.messageId = (byte) -83;
        this.payloadLength = (short) 64;
    }

    @Override // app.gnss.BinaryMessage
    public final void write(ByteBuffer byteBuffer) {
        int sequence = this.sequenceId;
        // An even sequence such as 4 sends timestamp 0 and also clears the stored field; an odd
        // one such as 5 keeps it.
        if ((sequence & 1) == 0) {
            this.timestampMs = 0L;
        }
        byteBuffer.putInt(sequence);
        byteBuffer.put(this.mode);
        byteBuffer.putLong(this.timestampMs);
        // Pads to the 64-byte payload: 4+1+8+51.
        for (int i = 0; i < 51; i++) {
            byteBuffer.put((byte) 0);
        }
    }

    @Override // app.gnss.BinaryMessage
    public final BinaryMessage read(ByteBuffer byteBuffer) {
        if (byteBuffer == null) {
            return null;
        }
        BinaryMessage.readHeader(byteBuffer);
        this.sequenceId = byteBuffer.getInt();
        this.mode = byteBuffer.get();
        this.timestampMs = byteBuffer.getLong();
        return this;
    }
}
