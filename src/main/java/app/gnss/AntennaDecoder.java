/*
 * Encodes and decodes a short opcode message. write emits opcode, argument and option as three
 * bytes, matching payloadLength 3. read consumes the header, opcode and argument, then copies
 * following bytes into payload. writeExtra emits a length grown by two, then opcode and argument.
 */
package app.gnss;

import java.nio.ByteBuffer;

public final class AntennaDecoder extends BinaryMessage {
    public byte opcode = 0;
    public byte argument = 0;
    public byte option = 0;
    public final byte[] payload = new byte[6];

    public AntennaDecoder() {
        messageId = 1;
        payloadLength = 3;
    }

    @Override
    public final void write(ByteBuffer buffer) {
        buffer.put(opcode);
        buffer.put(argument);
        buffer.put(option);
    }

    public final void setArguments(byte macro, byte opt) {
        opcode = -16;
        argument = macro;
        option = opt;
    }

    @Override
    public final BinaryMessage read(ByteBuffer buffer) {
        if (buffer == null) return null;
        short length = BinaryMessage.readHeader(buffer);
        opcode = buffer.get();
        argument = buffer.get();
        byte[] data = payload;
        // The two bytes just read are taken off the header length, and the copy is capped at
        // payload's 6 bytes: length 5 copies 3, length 20 copies 6, and any length below 3 copies
        // none.
        int n = Math.min(length - 2, data.length);
        for (int i = 0; i < n; i++) {
            data[i] = buffer.get();
        }
        return this;
    }

    @Override
    public final short writeExtra(ByteBuffer buffer, short length) {
        short newLength = (short) (length + 2);
        buffer.putShort(newLength);
        buffer.put(opcode);
        buffer.put(argument);
        return newLength;
    }
}
