/*
 * Parses a frame only to step over its header and a fixed payload, leaving the buffer just past
 * it; write adds no bytes.
 */
package app.gnss;

import java.nio.ByteBuffer;

public final class UbxSkipMessage extends BinaryMessage {
    @Override
    public final void write(ByteBuffer byteBuffer) {
    }

    // Consumes the payload fields without keeping any of them.
    @Override
    public final BinaryMessage read(ByteBuffer byteBuffer) {
        if (byteBuffer == null) {
            return null;
        }
        // The payload fields total 32 bytes; a shorter buffer makes a relative get throw
        // BufferUnderflowException.
        BinaryMessage.readHeader(byteBuffer);
        byteBuffer.get();
        byteBuffer.get();
        byteBuffer.getShort();
        byteBuffer.getInt();
        byteBuffer.getInt();
        byteBuffer.getInt();
        byteBuffer.get();
        byteBuffer.get();
        byteBuffer.get();
        byteBuffer.get();
        byteBuffer.getInt();
        byteBuffer.getInt();
        byteBuffer.getInt();
        return this;
    }
}
