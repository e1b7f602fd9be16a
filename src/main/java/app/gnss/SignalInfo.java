/*
 * Holds one signal channel's scaled strength and elevation byte, filled by parseBody, and maps the
 * channel to SIGNAL_TABLE's second column in getSignalLabel.
 */
package app.gnss;

import java.nio.ByteBuffer;

public final class SignalInfo {
    public byte channel;
    public byte cn0;
    public byte elevation;
    public boolean valid;

    public final void parseBody(int bodyLength, ByteBuffer buffer) {
        int start = buffer.position() - 1;
        buffer.get();

        this.cn0 = SatelliteDecoder.combineSignal(this.channel, buffer.get());

        buffer.get();
        buffer.get();

        this.elevation = buffer.get();
        buffer.getShort();
        buffer.getShort();
        buffer.getShort();
        // Lands bodyLength bytes past the channel byte whatever was read; valid is set only for a
        // positive scaled strength and never cleared here.
        buffer.position(start + bodyLength);
        if (this.cn0 > 0) {
            this.valid = true;
        }
    }

    public final byte getSignalLabel() {
        byte index;
        if ((this.channel & 31) == 31) {
            // Channel 31 takes rows 32 and up from the elevation byte's upper bits.
            index = (byte) ((this.elevation >> 3 & 31) + 32);
        } else {
            index = (byte) (this.channel & 31);
        }

        return SatelliteDecoder.SIGNAL_TABLE[index][1];
    }
}
