/*
 * Serializes a zero byte, the enabled flag as 1 or 0, then the signalIds and signalFlags arrays in
 * full; read returns null.
 */
package app.gnss;

import java.nio.ByteBuffer;

public final class ConfigPacket2 extends BinaryMessage {
    public byte[] signalIds;
    public byte[] signalFlags;
    public boolean enabled;

    @Override
    public final void write(ByteBuffer buffer) {
        buffer.put((byte) 0);
        buffer.put(enabled ? (byte) 1 : (byte) 0);
        buffer.put(signalIds);
        buffer.put(signalFlags);
    }

    @Override
    public final BinaryMessage read(ByteBuffer data) {
        return null;
    }
}
