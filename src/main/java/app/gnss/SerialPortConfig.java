/*
 * Encodes a 20-byte port configuration and decodes it back after the header; the field order of
 * write and read must stay matched.
 */
package app.gnss;

import java.nio.ByteBuffer;

public final class SerialPortConfig extends BinaryMessage {
    public int baudRate;
    public int inputFlags;
    public short dataBits;
    public short stopBits;
    public short parity;
    public short reserved;
    public byte protocolIn;
    public byte protocolOut;
    public byte msgType;
    public byte reserved2;

    public SerialPortConfig() {
        // Defaults include baudRate 115200 and msgType 1.
        this.msgType = (byte) 1;
        this.reserved = (short) 0;
        this.inputFlags = 2240;
        this.baudRate = 115200;
        this.dataBits = (short) 7;
        this.stopBits = (short) 1;
        this.parity = (short) 0;
        this.protocolIn = (byte) 0;
        this.protocolOut = (byte) 0;
        this.reserved2 = (byte) 0;
        this.messageId = (byte) 0;
        // payloadLength 20 equals what write emits: 1+1+2+4+4+2+2+2+1+1 bytes.
        this.payloadLength = (short) 20;
    }

    @Override
    public final void write(ByteBuffer b) {
        b.put(this.msgType);
        // The second byte and the last two bytes are written as zero, so protocolIn, protocolOut
        // and reserved2 are never sent, even though read fills them from those positions.
        b.put((byte) 0);
        b.putShort(this.reserved);
        // inputFlags comes before baudRate in the byte order.
        b.putInt(this.inputFlags);
        b.putInt(this.baudRate);
        b.putShort(this.dataBits);
        b.putShort(this.stopBits);
        b.putShort(this.parity);
        b.put((byte) 0);
        b.put((byte) 0);
    }

    @Override
    public final BinaryMessage read(ByteBuffer b) {
        if (b == null) {
            return null;
        }
        readHeader(b);
        this.msgType = b.get();
        this.protocolIn = (byte) (b.get() & 255);
        this.reserved = b.getShort();
        this.inputFlags = b.getInt();
        this.baudRate = b.getInt();
        this.dataBits = b.getShort();
        this.stopBits = b.getShort();
        this.parity = b.getShort();
        this.protocolOut = (byte) (b.get() & 255);
        this.reserved2 = (byte) (b.get() & 255);
        return this;
    }
}
