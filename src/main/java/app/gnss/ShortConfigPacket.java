/*
 * Writes a zero byte followed by flagValue; read returns null instead of decoding anything.
 */
package app.gnss;

import java.nio.ByteBuffer;

public final class ShortConfigPacket extends BinaryMessage {
    public byte flagValue;

    @Override
    public final void write(ByteBuffer buffer) {
        buffer.put((byte) 0);
        buffer.put(flagValue);
    }

    @Override
    public final BinaryMessage read(ByteBuffer data) {
        return null;
    }
}
