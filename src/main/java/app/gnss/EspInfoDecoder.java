/*
 * Decodes an info message. After the header it reads a channel byte, three 3-byte addresses and a
 * short serial. It then reads a 20-byte ASCII name and, when the header length exceeds 32, a
 * 20-byte description. The result is posted to listener, if one is set, and then returned.
 */
package app.gnss;

import java.nio.ByteBuffer;

public final class EspInfoDecoder extends BinaryMessage {
    public byte channel;
    public short serial;
    public final byte[] addressA = new byte[3];
    public final byte[] addressB = new byte[3];
    public final byte[] addressC = new byte[3];
    public String name = "";
    public String description = "";
    public androidx.lifecycle.MutableLiveData listener = null;

    public EspInfoDecoder() {
        protocolVersion = 10;
        messageId = -85;
    }

    @Override
    public final void write(ByteBuffer buffer) {}

    @Override
    public final BinaryMessage read(ByteBuffer buffer) {
        if (buffer == null) return null;
        short length = BinaryMessage.readHeader(buffer);
        channel = buffer.get();
        buffer.get(addressA);
        buffer.get(addressB);
        buffer.get(addressC);
        serial = buffer.getShort();
        try {
            // Text is read from the backing array at the current position, and that position is
            // not advanced. Any exception is swallowed, so name and description can keep their
            // earlier values.
            name = new String(buffer.array(), buffer.position(), 20, "US-ASCII");
            name = name.trim();
            if (length > 32) {
                description = new String(buffer.array(), buffer.position() + 20, 20, "US-ASCII");
            } else {
                description = "";
            }
        } catch (Exception e) {
            // ignore
        }
        androidx.lifecycle.MutableLiveData cb = this.listener;
        // postValue hands the decoded object to LiveData observers on the main thread, so read may
        // run on any thread.
        if (cb != null) cb.postValue(this);
        return this;
    }
}
