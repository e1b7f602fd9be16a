package app.gnss;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * write emits 4+32+64+4+64+64+32+64+500+16+64+32+32 = 972 bytes, matching payloadLength.
 */
public final class ExtendedPacket extends BinaryMessage {

    public int sequence;
    public final byte[] firstBlock = new byte[32];
    public final byte[] secondBlock = new byte[64];

    public int counter;
    public final byte[] thirdBlock = new byte[64];
    public final byte[] fourthBlock = new byte[64];
    public final byte[] fifthBlock = new byte[32];
    public final byte[] sixthBlock = new byte[64];

    public final byte[] bulkData = new byte[500];

    public int countA = 0;
    public int countB = 0;
    public int countC = 0;
    public int total;

    public final byte[] tailA = new byte[64];
    public final byte[] tailB = new byte[32];
    public final byte[] tailC = new byte[32];

    public ExtendedPacket() {
        messageId = -86;
        payloadLength = 972;
    }

    @Override
    public final void write(ByteBuffer output) {

        output.putInt(sequence);
        output.put(firstBlock);
        output.put(secondBlock);

        output.putInt(counter);
        output.put(thirdBlock);
        output.put(fourthBlock);
        output.put(fifthBlock);
        output.put(sixthBlock);
        output.put(bulkData);

        output.putInt(countA);
        output.putInt(countB);
        output.putInt(countC);
        output.putInt(total);

        output.put(tailA);
        output.put(tailB);
        output.put(tailC);
    }

    @Override
    public final BinaryMessage read(ByteBuffer input) {

        if (input == null) {
            return null;
        }

        readHeader(input);
        sequence = input.getInt();

        byte[] data = input.array();
        int position = input.position();

        // Copies index the backing array at the buffer position, so the buffer's array offset is
        // taken as 0; position is advanced by hand after each copy.
        System.arraycopy(data, position, firstBlock, 0, 32);
        ((Buffer) input).position(position + 32);

        position = input.position();
        System.arraycopy(data, position, secondBlock, 0, 64);
        ((Buffer) input).position(position + 64);

        counter = input.getInt();

        position = input.position();
        System.arraycopy(data, position, thirdBlock, 0, 64);
        ((Buffer) input).position(position + 64);

        position = input.position();
        System.arraycopy(data, position, fourthBlock, 0, 64);
        ((Buffer) input).position(position + 64);

        position = input.position();
        System.arraycopy(data, position, fifthBlock, 0, 32);
        ((Buffer) input).position(position + 32);

        position = input.position();
        System.arraycopy(data, position, sixthBlock, 0, 64);
        ((Buffer) input).position(position + 64);

        position = input.position();
        // read stops after bulkData and leaves position at its start; the counts and tail blocks
        // keep their current values.
        System.arraycopy(data, position, bulkData, 0, 500);

        return this;
    }

    public final void setText(String text) {
        // Cleared first so shorter text is zero-padded.
        for (int i = 0; i < 64; i++) {
            thirdBlock[i] = 0;
        }

        // Uses the platform default charset; more than 64 bytes throws IndexOutOfBoundsException.
        byte[] bytes = text.getBytes();
        System.arraycopy(bytes, 0, thirdBlock, 0, bytes.length);
    }
}
