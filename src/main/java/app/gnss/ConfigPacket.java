package app.gnss;

import java.nio.ByteBuffer;

/**
 * Fixed-layout config message; write emits exactly 36 bytes, matching payloadLength.
 */
public final class ConfigPacket extends BinaryMessage {

    public short size = 55;

    public byte mode;
    public byte unit = 3;
    public int intervalMs;
    public int distanceThreshold = 10000;

    public byte fixRate       = 15;
    public byte flags;
    public short minDistance  = 250;
    public short maxDistance  = 250;
    public short minTime      = 100;
    public short maxTime      = 350;
    public byte enabled       = 0;
    public byte timeout       = 60;
    public byte priority      = 0;
    public byte power         = 15;
    public short speed;
    public short offset       = 0;
    public byte trailer;

    public ConfigPacket() {
        payloadLength = 36;
        messageId = 36;
    }

    @Override
    public final void write(ByteBuffer output) {
        // Field order here is the wire layout; read must consume fields in the same order and
        // widths.
        output.putShort(size);
        output.put(mode);
        output.put(unit);
        output.putInt(intervalMs);
        output.putInt(distanceThreshold);
        output.put(fixRate);
        output.put(flags);
        output.putShort(minDistance);
        output.putShort(maxDistance);
        output.putShort(minTime);
        output.putShort(maxTime);
        output.put(enabled);
        output.put(timeout);
        output.put(priority);
        output.put(power);
        output.putShort(speed);
        output.putShort(offset);
        output.put(trailer);
        // Five zero bytes end the written form (2+1+1+4+4+1+1+8+4+2+2+1 = 31, plus 5 = 36); read
        // does not consume them.
        output.putInt(0);
        output.put((byte) 0);
    }

    @Override
    public final BinaryMessage read(ByteBuffer input) {
        if (input == null) {
            return null;
        }

        // The header is consumed first so the buffer position sits on the size field.
        readHeader(input);

        size = input.getShort();

        mode          = input.get();
        unit          = input.get();
        intervalMs    = input.getInt();
        distanceThreshold = input.getInt();
        fixRate       = input.get();
        flags         = input.get();
        minDistance   = input.getShort();
        maxDistance   = input.getShort();
        minTime       = input.getShort();
        maxTime       = input.getShort();
        enabled       = input.get();
        timeout       = input.get();
        priority      = input.get();
        power         = input.get();
        speed         = input.getShort();
        offset        = input.getShort();
        trailer       = input.get();

        return this;
    }
}
