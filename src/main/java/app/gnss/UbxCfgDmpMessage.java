/*
 * Serialises and parses a fixed-layout configuration payload: two rate bytes, a nine-float mount
 * matrix, four float offsets, two flag bytes and three trailing shorts. write and read keep the
 * same field order, so a payload produced by write can be parsed back by read once it sits behind
 * a header. setMountMatrix fills the shared mountMatrix array from an orientation code before it
 * is written. The array is never allocated here, so callers must supply one of at least nine
 * elements before calling write, read or setMountMatrix.
 */
package app.gnss;

import java.nio.ByteBuffer;

public final class UbxCfgDmpMessage extends BinaryMessage {
    public byte ubxMsgRate;
    public byte nmeaMsgRate;
    /**
     * Nine entries, always read and written in index order 0 to 8.
     */
    public float[] mountMatrix;
    public float compassOffset;
    public float rollOffset;
    public float pitchOffset;
    public float dampingFactor;
    public short tailWord1;
    public short tailWord2;
    public short tailWord3;
    public byte lpfFlags;
    public byte reserved;

    @Override
    public final void write(ByteBuffer byteBuffer) {
        // The payload is 62 bytes: 2 rate bytes, 36 for the matrix, 16 for the four offsets, 2
        // flag bytes and 6 for the trailing shorts, in the buffer's current byte order.
        byteBuffer.put(this.ubxMsgRate);
        byteBuffer.put(this.nmeaMsgRate);
        float[] matrix = this.mountMatrix;
        for (int i = 0; i < 9; i++) {
            byteBuffer.putFloat(matrix[i]);
        }
        String.format("UbxCfgDmp ubxMsgs:%d nmeaMsgs:%d cmpssOff:%f rollOff:%f pitchOff:%f lpfFlags:%d\n X %.0f %.0f %.0f \n Y %.0f %.0f %.0f \n Z %.0f %.0f %.0f",
                Byte.valueOf(this.ubxMsgRate), Byte.valueOf(this.nmeaMsgRate), Float.valueOf(this.compassOffset),
                Float.valueOf(this.rollOffset), Float.valueOf(this.pitchOffset), Byte.valueOf(this.lpfFlags),
                Float.valueOf(matrix[0]), Float.valueOf(matrix[1]), Float.valueOf(matrix[2]), Float.valueOf(matrix[3]),
                Float.valueOf(matrix[4]), Float.valueOf(matrix[5]), Float.valueOf(matrix[6]), Float.valueOf(matrix[7]),
                Float.valueOf(matrix[8]));
        // The four offsets follow the matrix in this fixed order, which read mirrors.
        byteBuffer.putFloat(this.compassOffset);
        byteBuffer.putFloat(this.rollOffset);
        byteBuffer.putFloat(this.pitchOffset);
        byteBuffer.putFloat(this.dampingFactor);
        byteBuffer.put(this.lpfFlags);
        byteBuffer.put(this.reserved);
        byteBuffer.putShort(this.tailWord1);
        byteBuffer.putShort(this.tailWord2);
        byteBuffer.putShort(this.tailWord3);
    }

    @Override
    public final BinaryMessage read(ByteBuffer byteBuffer) {
        // A null buffer yields null and leaves every field unchanged.
        if (byteBuffer == null) {
            return null;
        }
        BinaryMessage.readHeader(byteBuffer);
        // Fields are consumed in exactly the order write emits them.
        this.ubxMsgRate = byteBuffer.get();
        this.nmeaMsgRate = byteBuffer.get();
        for (int i = 0; i < 9; i++) {
            this.mountMatrix[i] = byteBuffer.getFloat();
        }
        this.compassOffset = byteBuffer.getFloat();
        this.rollOffset = byteBuffer.getFloat();
        this.pitchOffset = byteBuffer.getFloat();
        this.dampingFactor = byteBuffer.getFloat();
        this.lpfFlags = byteBuffer.get();
        this.reserved = byteBuffer.get();
        // The three trailing shorts are optional: a payload that ends after reserved keeps
        // whatever tail values the object already held.
        if (byteBuffer.position() < byteBuffer.limit()) {
            this.tailWord1 = byteBuffer.getShort();
            this.tailWord2 = byteBuffer.getShort();
            this.tailWord3 = byteBuffer.getShort();
        }
        return this;
    }

    // Fills the 3x3 mount matrix from an orientation code; bits 0x100 and 0x80 flip the signs.
    public final void setMountMatrix(int mode) {
        // Bit 0x100 set makes high -1, otherwise +1; bit 0x80 set makes low -1 in the same way.
        int highSign = (mode & 0x100) == 256 ? -1 : 1;
        int lowSign = (mode & 0x80) != 128 ? 1 : -1;
        float high = highSign;
        float low = lowSign;
        // Clearing both sign bits leaves the orientation code; only 0, 1, 2, 4, 8 and 16 match a
        // case, and any other value such as 3 leaves the matrix untouched.
        int orientation = mode & ~0x180;
        float[] m = this.mountMatrix;
        // Each case sets exactly one nonzero entry in every row and column, a signed permutation.
        // Example: mode 0x102 gives high -1, low 1 and orientation 2, so m[0] = 1, m[4] = 1 and
        // m[8] = 1, the identity.
        switch (orientation) {
            case 0:
                m[0] = 0.0F;
                m[1] = high;
                m[2] = 0.0F;
                m[3] = -high * low;
                m[4] = 0.0F;
                m[5] = 0.0F;
                m[6] = 0.0F;
                m[7] = 0.0F;
                m[8] = low;
                break;
            case 1:
                m[0] = 0.0F;
                m[1] = 0.0F;
                m[2] = low;
                m[3] = -high;
                m[4] = 0.0F;
                m[5] = 0.0F;
                m[6] = 0.0F;
                m[7] = low * high;
                m[8] = 0.0F;
                break;
            case 2:
                m[0] = -high * low;
                m[1] = 0.0F;
                m[2] = 0.0F;
                m[3] = 0.0F;
                m[4] = -high;
                m[5] = 0.0F;
                m[6] = 0.0F;
                m[7] = 0.0F;
                m[8] = low;
                break;
            case 4:
                m[0] = -high * low;
                m[1] = 0.0F;
                m[2] = 0.0F;
                m[3] = 0.0F;
                m[4] = 0.0F;
                m[5] = low;
                m[6] = 0.0F;
                m[7] = high;
                m[8] = 0.0F;
                break;
            case 8:
                m[0] = 0.0F;
                m[1] = high;
                m[2] = 0.0F;
                m[3] = 0.0F;
                m[4] = 0.0F;
                m[5] = low;
                m[6] = -high * low;
                m[7] = 0.0F;
                m[8] = 0.0F;
                break;
            case 16:
                m[0] = 0.0F;
                m[1] = 0.0F;
                m[2] = -low;
                m[3] = 0.0F;
                m[4] = -high;
                m[5] = 0.0F;
                m[6] = -high * low;
                m[7] = 0.0F;
                m[8] = 0.0F;
                break;
            default:
                break;
        }
    }
}
