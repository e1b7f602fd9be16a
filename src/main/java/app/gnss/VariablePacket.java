package app.gnss;

import java.nio.ByteBuffer;

/**
 * Base write emits nothing, and read always returns null.
 */
public abstract class VariablePacket extends BinaryMessage {

    public int position = 0;
    public int length;
    public byte[] payload;

    @Override
    public void write(ByteBuffer output) {

    }

    @Override
    public final BinaryMessage read(ByteBuffer input) {

        return null;
    }
}
