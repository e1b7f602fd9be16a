/*
 * Decodes a status frame with per-channel counters. After the header come version, header, state
 * and errorCode bytes, then an extra int present only when version is 2. A stamp int and a count
 * byte follow, then count 10-byte entries, each a short channel number and two ints. Entry objects
 * are created on first use and reused by later reads.
 */
package app.gnss;

import java.nio.ByteBuffer;

public final class RtcmFrame extends BinaryMessage {
    public byte header = 2;
    public byte state = 0;
    public byte errorCode = 0;
    public int extra = 0;
    public byte version;
    public byte count = 0;
    public int stamp;
    public final TrackingState[] entries = new TrackingState[15];

    public RtcmFrame() {
        protocolVersion = 10;
        messageId = 122;
        payloadLength = 12;
    }

    @Override
    public final void write(ByteBuffer buffer) {}

    @Override
    public final BinaryMessage read(ByteBuffer buffer) {
        // A null buffer returns this unchanged rather than null.
        if (buffer == null) return this;
        BinaryMessage.readHeader(buffer);
        version = buffer.get();
        header = buffer.get();
        state = buffer.get();
        errorCode = buffer.get();
        if (version == 2) {
            extra = buffer.getInt();
        }
        stamp = buffer.getInt();
        count = buffer.get();
        // count is capped at the 15 entry slots, so a count of 20 reads only 15 entries; a
        // negative count skips the loop.
        if (count > entries.length) {
            count = (byte) entries.length;
        }
        for (int i = 0; i < count; i++) {
            TrackingState s = entries[i];
            if (s == null) {
                s = new TrackingState();
                entries[i] = s;
            }
            s.channelNum = buffer.getShort();
            s.sequence = buffer.getInt();
            s.count = buffer.getInt();
        }
        return this;
    }
}
