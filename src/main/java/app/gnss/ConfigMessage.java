package app.gnss;

import java.nio.ByteBuffer;

/**
 * Navigation mode of the receiver's board (UBX AE-10), 17-byte payload: mode, output rate, three
 * reserved bytes, rate flags, rate value and a reserved word. Only sent, never read.
 */
public final class ConfigMessage extends BinaryMessage {
    public byte navMode;
    public byte outputRate;
    public byte reserved2;
    public byte reserved3;
    public byte reserved4;
    public int rateFlags;
    public int rateValue;
    public int reserved1;

    public ConfigMessage() {
        // -82 is the signed byte for class 0xAE; 16 below is id 0x10.
        this.protocolVersion = (byte) -82;
        this.messageId = (byte) 16;
        this.payloadLength = (short) 17;
    }

    @Override
    public final void write(ByteBuffer byteBuffer) {
        byteBuffer.put(this.navMode);
        byteBuffer.put(this.outputRate);
        byteBuffer.put(this.reserved2);
        byteBuffer.put(this.reserved3);
        byteBuffer.put(this.reserved4);
        // 5 single bytes plus 3 ints make the 17 bytes of payloadLength; the two must change
        // together.
        byteBuffer.putInt(this.rateFlags);
        byteBuffer.putInt(this.rateValue);
        byteBuffer.putInt(this.reserved1);
    }

    @Override
    public final BinaryMessage read(ByteBuffer byteBuffer) {
        return null;
    }
}
