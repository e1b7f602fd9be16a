/*
 * Frames fixed-layout little-endian binary messages: subclasses set messageId and payloadLength
 * and write or read the payload, encode wraps it with header and checksum, and readHeader places a
 * received buffer at the payload for read.
 */
package app.gnss;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class BinaryMessage {
    public byte messageId;
    public short payloadLength;
    public byte protocolVersion = 6;

    public abstract BinaryMessage read(ByteBuffer byteBuffer);

    public abstract void write(ByteBuffer byteBuffer);

    /**
     * Leaves the position at 6, the payload start that subclass read methods assume.
     */
    public static short readHeader(ByteBuffer byteBuffer) {
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.rewind();
        byteBuffer.position(4);
        return byteBuffer.getShort();
    }

    public short getPayloadLength() {
        return this.payloadLength;
    }

    /**
     * Checksum bytes follow the payload and cover offsets 2 to the payload end, so a 64-byte
     * payload gives a 72-byte frame; signed sums keep the same low 8 bits as unsigned ones, and
     * the buffer must be array-backed.
     */
    public int encode(ByteBuffer byteBuffer, boolean useExtra) {
        int length;
        int checksumA = 0;
        if (useExtra) {
            length = 0;
        } else {
            length = getPayloadLength();
        }
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.rewind();
        byteBuffer.put((byte) -75);
        byteBuffer.put((byte) 98);
        byteBuffer.put(this.protocolVersion);
        byteBuffer.put(this.messageId);
        short extraLength;
        // A positive writeExtra result replaces the length and skips putShort, so writeExtra must
        // write the length field itself.
        if (useExtra && (extraLength = writeExtra(byteBuffer, (short) length)) > 0) {
            length = extraLength;
        } else {
            byteBuffer.putShort((short) length);
        }
        if (!useExtra) {
            write(byteBuffer);
        }
        byte[] bytes = byteBuffer.array();
        bytes[length + 6] = 0;
        int checksumB = 0;
        for (int i = 2; i < length + 6; i++) {
            checksumA += bytes[i];
            checksumB += checksumA;
        }
        bytes[length + 6] = (byte) (checksumA & 255);
        bytes[length + 7] = (byte) (checksumB & 255);
        return length + 8;
    }

    public short writeExtra(ByteBuffer byteBuffer, short s) {
        return (short) 0;
    }
}
