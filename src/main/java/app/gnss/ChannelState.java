/*
 * Decodes one fixed-layout channel record from a ByteBuffer into public fields, unpacking a 32-bit
 * flag word into a slot number and status booleans. findMatches then collects the
 * SignalMeasurement entries of a MeasurementSet whose gnssId and svId equal the decoded type and
 * subtype.
 */
package app.gnss;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class ChannelState {
    public byte type;
    public byte subtype;
    public byte slot;
    public byte group;
    public boolean tracked;
    public boolean searching;
    public boolean ranging;
    public boolean mapped;
    public boolean compensated;
    public boolean ready = false;
    public short count;
    public char code;
    public byte flagsC;
    public final ArrayList matches = new ArrayList();

    /**
     * Copies the decoded fields but not searching, ranging, mapped, compensated, ready or matches.
     */
    public final void copyFrom(ChannelState other) {
        type = other.type;
        subtype = other.subtype;
        group = other.group;
        count = other.count;
        code = other.code;
        tracked = other.tracked;
        slot = other.slot;
        flagsC = other.flagsC;
    }

    public final String describeFlags() {
        return (this.searching ? "S" : "")
                + (this.mapped ? "M" : "")
                + (this.ranging ? " R" : "")
                + (this.compensated ? "C" : "");
    }

    /**
     * Consumes 12 bytes from offset: type, subtype, group, code, unsigned count, two skipped
     * bytes, then the flag word.
     */
    public final void parseRecord(int offset, ByteBuffer buffer) {
        buffer.position(offset);

        type = (byte) (buffer.get() & 255);
        subtype = (byte) (buffer.get() & 255);
        group = (byte) (buffer.get() & 255);
        code = (char) buffer.get();
        count = (short) (buffer.getShort() & '\uffff');
        buffer.getShort();

        int flags = buffer.getInt();

        // Slot is the low three bits (0..7); e.g. flags 0x1000A give slot 2 with tracked and
        // searching set.
        slot = (byte) (flags & 7);
        tracked = (flags & 8) > 0;
        searching = (flags & 65536) > 0;
        ranging = (flags & 131072) > 0;
        mapped = (flags & 262144) > 0;
        compensated = (flags & 8388608) > 0;
    }

    /**
     * The same matches list is cleared and returned on every call, so a caller that keeps a result
     * must copy it before calling again.
     */
    public final ArrayList findMatches(MeasurementSet measurementSet) {
        ArrayList measurements = measurementSet.measurements;
        ArrayList map = this.matches;
        map.clear();

        for (int i = 0; i < measurements.size(); ++i) {
            SignalMeasurement measurement = (SignalMeasurement) measurements.get(i);
            if (measurement.gnssId != type || measurement.svId != subtype) {
                continue;
            }

            map.add(measurement);
        }

        return map;
    }
}
