/*
 * Reads fixed little-endian header fields from a raw message buffer into public fields.
 */
package app.gnss;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class HeaderParser extends ObservableSource {
    public int sequenceNumber;
    public byte flagsByte;
    public int timeStamp;
    public short checksumShort;
    public int lengthField;

    public HeaderParser() {
        super();
    }

    public final void parseHeader(ByteBuffer buf) {
        if (buf == null) {
            return;
        }
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.rewind();
        // The skips put checksumShort at byte 11, flagsByte at 13, sequenceNumber at 14, timeStamp
        // at 18 and lengthField at 22. The buffer needs at least 38 bytes, or a
        // BufferUnderflowException is thrown.
        buf.position(6);
        buf.getInt();
        buf.get();
        checksumShort = buf.getShort();
        flagsByte = buf.get();
        sequenceNumber = buf.getInt();
        timeStamp = buf.getInt();
        lengthField = buf.getInt();
        buf.getInt();
        buf.getInt();
        buf.getInt();
    }
}
