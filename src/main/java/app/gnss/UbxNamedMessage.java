/*
 * Carries a short name, a mode byte and an enabled flag in a 10-byte payload: an 8-byte name slot,
 * then mode, then enabled as 0 or 1. read parses the same layout back from a whole frame.
 */
package app.gnss;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class UbxNamedMessage extends BinaryMessage {
    public String name;
    public byte mode = 0;
    public boolean enabled = false;

    public UbxNamedMessage() {
        this.name = "";
        this.messageId = -81;
        this.payloadLength = 10;
    }

    // The name takes at most 4 bytes, zero-padded to an 8-byte slot.
    @Override
    public final void write(ByteBuffer byteBuffer) {
        // Bytes use the platform default charset; for example the name ABCDEF writes ABCD and then
        // four zeros.
        int min = Math.min(this.name.getBytes().length, 4);
        int position = byteBuffer.position();
        byteBuffer.put(this.name.getBytes(), 0, min);
        for (int i = 0; i < 8 - min; i++) {
            byteBuffer.put((byte) 0);
        }
        ((Buffer) byteBuffer).position(position + 8);
        // Resetting to the slot end keeps mode at payload offset 8 whatever the name length.
        byteBuffer.put(this.mode);
        byteBuffer.put(this.enabled ? (byte) 1 : 0);
    }

    @Override
    public final BinaryMessage read(ByteBuffer byteBuffer) {
        if (byteBuffer == null) {
            return null;
        }
        BinaryMessage.readHeader(byteBuffer);
        try {
            // Reads seven ASCII bytes from index 6 of the backing array, so a name longer than
            // write's four bytes is kept; the text is cut at the first zero.
            this.name = new String(byteBuffer.array(), 6, 7, "US-ASCII");
            int end = this.name.indexOf('\0');
            if (end >= 0) {
                this.name = this.name.substring(0, end);
            }
            ((Buffer) byteBuffer).position(14);
            // Position 14 is the payload start plus the 8-byte slot; only the low bit of the final
            // byte sets enabled.
            this.mode = byteBuffer.get();
            this.enabled = (byteBuffer.get() & 1) > 0;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return this;
    }
}
