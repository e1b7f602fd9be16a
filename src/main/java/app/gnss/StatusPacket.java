package app.gnss;

import java.nio.ByteBuffer;

public final class StatusPacket extends BinaryMessage {

    public short version    = 2;
    public short headerSize = 8;

    public int timestamp;
    public short status;
    public byte flagA;
    public byte flagB;
    public byte flagC;

    /**
     * headerSize is set again here after its field initializer; both give 8.
     */
    public StatusPacket() {
        messageId = 35;
        payloadLength = 40;
        headerSize = 8;
    }

    @Override
    public final void write(ByteBuffer output) {
        output.putShort(version);
        output.putShort(headerSize);
        output.putInt(timestamp);
        output.putShort(status);
        output.put(flagA);
        output.put(flagB);
        output.put(flagC);

        // Pad the message up to 40 bytes
        for (int i = output.position(); i < 40; i++) {
            output.put((byte) 0);
        }
    }

    @Override
    public final BinaryMessage read(ByteBuffer input) {
        if (input == null) {
            return null;
        }

        // The header is read first so the fields line up after it.
        readHeader(input);

        version    = input.getShort();
        headerSize = input.getShort();
        timestamp  = input.getInt();
        status     = input.getShort();
        flagA      = input.get();
        flagB      = input.get();
        flagC      = input.get();

        return this;
    }
}
