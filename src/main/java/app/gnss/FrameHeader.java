package app.gnss;

public class FrameHeader {

    public byte type;

    public byte lengthHigh;
    public byte lengthLow;
    public boolean valid = false;

    public short dataLength;
    public short sequence;

    public final boolean isValid() {

        // Valid only for type 0x04 with length 4027; the valid field is not consulted.
        if (type == (byte) 0x04 && getLength() == 4027) {
            return true;
        }

        return false;
    }

    // Extract the length from the low 13 bits of the two length bytes
    public final short getLength() {
        // The low byte is masked to stop sign extension; the top 3 bits are dropped, e.g. 0x2F,
        // 0xBB gives 0x0FBB = 4027.
        return (short) ((lengthHigh << 8 | lengthLow & 0xFF) & 0x1FFF);
    }
}
