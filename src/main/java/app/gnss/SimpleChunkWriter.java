/*
 * Writes payload as numbered chunks. The first write carries only a marker byte, the chunk counter
 * and the total size; later writes carry up to 1009 payload bytes each.
 */
package app.gnss;

import java.nio.ByteBuffer;

public final class SimpleChunkWriter extends VariablePacket {
    @Override
    public final short getPayloadLength() {
        short len;
        if (length == 0) {
            len = 9;
        }
        else {
            len = (short) (Math.min(payload.length - position, 1009) + 5);
        }
        return len;
    }

    @Override
    public final void write(ByteBuffer buf) {
        buf.put((byte) 1);
        buf.putInt(length);
        if (length == 0) {
            buf.putInt(payload.length);
        } else {
            int chunkLen = Math.min(payload.length - position, 1009);

            buf.put(payload, position, chunkLen);
            position += chunkLen;
        }
        length++;
    }
}
