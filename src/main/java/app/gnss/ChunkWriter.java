/*
 * Splits payload into numbered frames. The first encode call writes a fixed four-byte header, the
 * total payload size and payload bytes 0 to 299. Each later call writes up to 1022 more bytes, and
 * every frame ends with a two-byte checksum.
 */
package app.gnss;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ChunkWriter extends VariablePacket {
    public ChunkWriter() {
        super();
    }

    // 8-bit Fletcher checksum over the bytes written so far
    public static void appendChecksum(ByteBuffer buffer) {
        // The sums run from array index 0 up to the current position, so they cover the frame
        // header too. Byte arithmetic wraps mod 256; for example, bytes 1 and 2 give sumA 3 and
        // sumB 4.
        byte[] buf = buffer.array();
        int index = 0;
        byte sumA = 0;
        byte sumB = 0;

        for(; index < buffer.position(); ++index) {
            sumA += buf[index];
            sumB += sumA;
        }

        buffer.put(sumA);
        buffer.put(sumB);
    }

    @Override
    public final int encode(ByteBuffer buf, boolean flag) {
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.position(0);
        if (length == 0) {
            buf.put((byte)0xB5);
            buf.put((byte)0x62);
            buf.put((byte)0x06);
            buf.put((byte)0xAB);
            buf.putInt(payload.length);
            // The payload must hold at least 300 bytes. With the checksum, the first frame is 4 +
            // 4 + 300 + 2 = 310 bytes.
            buf.put(payload, 0, 300);
            position = 300;
        } else {
            // position marks the next unsent payload byte, so a 2000-byte payload is sent in later
            // frames of 1022 and then 678 bytes.
            int chunkLen = Math.min(payload.length - position, 1022);

            buf.put(payload, position, chunkLen);
            position += chunkLen;
        }
        appendChecksum(buf);
        length++;
        return buf.position();
    }
}
