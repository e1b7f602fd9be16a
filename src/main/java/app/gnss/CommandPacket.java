package app.gnss;

import java.nio.ByteBuffer;

public final class CommandPacket extends BinaryMessage {

    public byte rate;
    public byte channel;
    public byte mode;

    @Override
    public final void write(ByteBuffer output) {
        // Fixed 20-byte command; only mode, channel and rate vary.
        output.put((byte) 0x20);
        output.put(mode);
        output.put((byte) 0);
        output.put(channel);
        output.putInt(0);
        output.put((byte) 0x01);
        output.put(rate);
        output.put((byte) 0);
        output.put((byte) 1);
        output.putShort((short) 0);
        output.put(new byte[6]);
    }

    @Override
    public final BinaryMessage read(ByteBuffer input) {
        // Not parsed; always returns null.
        return null;
    }
}
