/*
 * Serializes and parses a fixed 16-byte record. The fields are kind, code, timestamp, mode, level,
 * priority, span and offset, and read takes them after the header in the same order write emits
 * them.
 */
package app.gnss;

import java.nio.ByteBuffer;

public final class StatusPacket2 extends BinaryMessage {
    public byte kind;
    public short code;
    public int timestamp;
    public byte mode;
    public byte level;
    public byte priority;
    public short span;
    public int offset;

    @Override
    public final void write(ByteBuffer buffer) {
        buffer.put(kind);
        buffer.putShort(code);
        buffer.putInt(timestamp);
        buffer.put(mode);
        buffer.put(level);
        buffer.put(priority);
        buffer.putShort(span);
        buffer.putInt(offset);
    }

    @Override
    public final BinaryMessage read(ByteBuffer buffer) {
        if (buffer == null) return null;
        // The header's length is ignored and the record is always read at full width; reading past
        // the buffer's limit throws BufferUnderflowException.
        BinaryMessage.readHeader(buffer);
        kind = buffer.get();
        code = buffer.getShort();
        timestamp = buffer.getInt();
        mode = buffer.get();
        level = buffer.get();
        priority = buffer.get();
        span = buffer.getShort();
        offset = buffer.getInt();
        return this;
    }
}
