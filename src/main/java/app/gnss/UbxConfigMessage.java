/*
 * Outbound message with id 9 and a 13-byte payload: three ints (timeout, retries and limit), then
 * one flags byte defaulting to 1. read never parses anything and always returns null.
 */
package app.gnss;

import java.nio.ByteBuffer;

public final class UbxConfigMessage extends BinaryMessage {
    public int timeout = 0;
    public int retries = 0;
    public int limit = 0;
    public byte flags = 1;

    public UbxConfigMessage() {
        this.messageId = 9;
        this.payloadLength = 13;
    }

    @Override
    public final void write(ByteBuffer byteBuffer) {
        byteBuffer.putInt(this.timeout);
        byteBuffer.putInt(this.retries);
        byteBuffer.putInt(this.limit);
        byteBuffer.put(this.flags);
    }

    @Override
    public final BinaryMessage read(ByteBuffer byteBuffer) {
        return null;
    }
}
