/*
 * Encodes and decodes a fixed eight-byte message: mode, flags, then the shorts primary and
 * secondary, with two zero bytes padding the written form.
 */
package app.gnss;

import androidx.lifecycle.MutableLiveData;

import java.nio.ByteBuffer;

public final class ControlMessage extends BinaryMessage {
    public byte mode;
    public byte flags;
    public short primary;
    public short secondary;
    public MutableLiveData observer;

    public ControlMessage() {
        this.mode = (byte) 0;
        // A default flags value of -1 sets all eight bits.
        this.flags = (byte) -1;
        this.observer = null;
        this.messageId = (byte) -122;
        this.payloadLength = (short) 8;
    }

    @Override
    public final void write(ByteBuffer b) {
        b.put(this.mode);
        b.put(this.flags);
        b.putShort(this.primary);
        b.putShort(this.secondary);
        // Pads the payload to the eight bytes declared in payloadLength; read stops before this
        // pad.
        b.putShort((short) 0);
    }

    @Override
    public final BinaryMessage read(ByteBuffer b) {
        if (b == null) {
            return null;
        }
        readHeader(b);
        this.mode = b.get();
        this.flags = b.get();
        this.primary = b.getShort();
        this.secondary = b.getShort();
        return this;
    }
}
