/*
 * Reads two flag bytes from a frame's payload and an enabled flag from frame byte 3. isAck tests a
 * header for type 2 with lengthLow 5, and write adds no bytes.
 */
package app.gnss;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class UbxStatusFlagMessage extends BinaryMessage {
    public byte flagA;
    public byte flagB;
    public boolean enabled;

    public static boolean isAck(FrameHeader frameHeader) {
        return frameHeader.type == 2 && frameHeader.lengthLow == 5;
    }

    @Override
    public final void write(ByteBuffer byteBuffer) {
    }

    @Override
    public final BinaryMessage read(ByteBuffer byteBuffer) {
        if (byteBuffer == null) {
            return null;
        }
        BinaryMessage.readHeader(byteBuffer);
        this.flagA = byteBuffer.get();
        this.flagB = byteBuffer.get();
        ((Buffer) byteBuffer).rewind();
        ((Buffer) byteBuffer).position(3);
        // After the rewind, position 3 is absolute, so enabled is true only when byte 3 of the
        // frame equals 1; the buffer ends at position 4.
        this.enabled = byteBuffer.get() == 1;
        return this;
    }
}
