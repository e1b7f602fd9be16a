/*
 * Status message with two header setups: type 1 uses protocol version 10, id 40 and an 8-byte
 * payload, and any other type uses protocol version -85, id 1 and a single flags byte. Only type 0
 * writes that byte, while every type reads it. matchesAck accepts a type-2 header whose lengthLow
 * and lengthHigh equal -85 and 1, the same values the non-1 constructor sets.
 */
package app.gnss;

import java.nio.ByteBuffer;

public final class UbxStatusMessage extends BinaryMessage {
    public final int type;
    public byte flags;

    public UbxStatusMessage(int i) {
        this.type = i;
        if (i != 1) {
            this.flags = 0;
            this.protocolVersion = -85;
            this.messageId = 1;
            this.payloadLength = 1;
            return;
        }
        this.protocolVersion = 10;
        this.messageId = 40;
        this.payloadLength = 8;
    }

    public static boolean matchesAck(FrameHeader frameHeader) {
        return frameHeader.type == 2 && frameHeader.lengthLow == -85 && frameHeader.lengthHigh == 1;
    }

    @Override
    public final void write(ByteBuffer byteBuffer) {
        switch (this.type) {
            case 0:
                byteBuffer.put(this.flags);
                return;
            default:
                return;
        }
    }

    @Override
    public final BinaryMessage read(ByteBuffer byteBuffer) {
        switch (this.type) {
            case 0:
                if (byteBuffer == null) {
                    return null;
                }
                BinaryMessage.readHeader(byteBuffer);
                this.flags = byteBuffer.get();
                return this;
            default:
                // Other types tolerate a null buffer and return this with flags unchanged.
                if (byteBuffer != null) {
                    BinaryMessage.readHeader(byteBuffer);
                    this.flags = byteBuffer.get();
                }
                return this;
        }
    }

    public final boolean hasFlags() {
        // True if any of the low three bits is set: 0x05 gives true, 0x08 gives false.
        return (this.flags & 7) != 0;
    }
}
