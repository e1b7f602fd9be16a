/*
 * Builds a four-byte payload: resetMask (default -1, all sixteen bits set), resetType, and a zero
 * pad byte. read always returns null.
 */
package app.gnss;

import java.nio.ByteBuffer;

public final class ResetCommand extends BinaryMessage {
    public short resetMask = -1;
    public byte resetType = (byte) 0;

    public ResetCommand() {
        this.messageId = (byte) 4;
        this.payloadLength = (short) 4;
    }

    @Override
    public final void write(ByteBuffer b) {
        b.putShort(this.resetMask);
        b.put(this.resetType);
        b.put((byte) 0);
    }

    @Override
    public final BinaryMessage read(ByteBuffer b) {
        return null;
    }
}
