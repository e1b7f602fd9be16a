/*
 * Fills one set of epoch fields from either of two frame layouts, chosen by frame.type. Type 2 is
 * read field by field from a little-endian buffer starting at offset 6. Type 4 is decoded through
 * a lazily created kind-0 SatelliteTable, and its single SatelliteRecord is rescaled into the same
 * integer fields. describeFlags renders the flags bits as a space-separated status string. Any
 * other frame type leaves every field unchanged.
 */
package app.gnss;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class EpochStatus extends ObservableSource {
    public short version;
    public int week;
    public int timeOfWeek;
    public int leapSeconds;
    public int clockBias;
    public int fixType;
    public int satelliteCount;
    public byte hour;
    public byte minute;
    public byte second;
    public byte fractionSecond;
    public int measurementCount;
    public int ephemerisCount;
    public int flags;
    public SatelliteTable table;

    public EpochStatus() {
    }

    public final void parse(ByteBuffer source, FrameHeader frame) {
        if (frame.type == (byte) 2) {
            if (source != null) {
                source.order(ByteOrder.LITTLE_ENDIAN);
                source.rewind();
                // Reads start at absolute offset 6, so wherever earlier reads left the buffer does
                // not matter. The unnamed gets below are consumed only to keep later fields
                // aligned.
                source.position(6);
                source.get();
                source.get();
                this.version = source.getShort();
                source.getInt();
                this.week = source.getInt();
                this.timeOfWeek = source.getInt();
                this.leapSeconds = source.getInt();
                this.clockBias = source.getInt();
                this.fixType = source.getInt();
                this.satelliteCount = source.getInt();
                this.hour = source.get();
                this.minute = source.get();
                this.second = source.get();
                this.fractionSecond = source.get();
                source.getInt();
                source.getInt();
                source.getInt();
                source.getInt();
                this.measurementCount = source.getInt();
                this.ephemerisCount = source.getInt();
                this.flags = source.getInt();
            }
        } else if (frame.type == (byte) 4) {
            // The table is created once and reused, so each type-4 frame overwrites the same
            // record.
            if (this.table == null) {
                this.table = new SatelliteTable(0);
            }
            if (this.table.readFrom(source) != null) {
                SatelliteTable table = this.table;
                SatelliteRecord satellite = (SatelliteRecord) table.payload;
                this.version = satellite.code;
                double x = satellite.coordY;
                // Coordinates are stored in hundredths with truncation, and the X and Y signs are
                // flipped. For example, coordY -0.5625 gives week 56, and hour below gets the next
                // two digits, 25.
                this.week = (int) ((-x) * 100);
                double v1 = ((SatelliteRecord) table.payload).coordX;
                this.timeOfWeek = (int) ((-v1) * 100);
                double z = ((SatelliteRecord) table.payload).coordZ;
                this.leapSeconds = (int) (z * 100);
                // x2 is the straight-line length of the coordinate vector, and it is stored in
                // hundredths in clockBias.
                double x2 = Math.sqrt(z * z + ((v1 * v1) + (x * x)));
                this.clockBias = (int) (x2 * 100);
                int azimuth = ((SatelliteRecord) table.payload).angle;
                // shift by half a turn and wrap into 0..36000
                int azimuth2 = azimuth - 18000;
                // 36000 itself is kept, so the range is inclusive. For example, angle 9000 becomes
                // -9000, then 27000, and fixType becomes 27000000.
                while (azimuth2 > 36000) {
                    azimuth2 -= 36000;
                }
                while (azimuth2 < 0) {
                    azimuth2 += 36000;
                }
                this.fixType = azimuth2 * 1000;
                // Each of these bytes keeps digits three and four after the decimal point of its
                // value, as the remainder of the value times 10000 divided by 100.
                this.hour = (byte) ((int) (-((SatelliteRecord) table.payload).coordY * 10000) % 100);
                this.minute = (byte) ((int) (-((SatelliteRecord) table.payload).coordX * 10000) % 100);
                this.second = (byte) ((int) (((SatelliteRecord) table.payload).coordZ * 10000) % 100);
                this.fractionSecond = (byte) ((int) (x2 * 10000) % 100);
                this.measurementCount = 10000;
                this.ephemerisCount = ((SatelliteRecord) table.payload).gnssId;
                byte bits = ((SatelliteRecord) table.payload).svId;
                // low four bits carry the fix mode, bits 6 and 7 are status flags
                int fixMode = bits & 15;
                boolean complete = ((bits >> 6) & 1) == 1;
                boolean fine = ((bits >> 7) & 1) == 1;
                this.flags = 0;
                // Status bits are set only for gnssId 0 with bit 6 clear. For example, bits 0x84
                // (bit 7 set, mode 4) give flags 4 | 17 = 21, which describeFlags shows as "NO
                // data POS FIXED".
                if (!complete && ((SatelliteRecord) table.payload).gnssId == (byte) 0) {
                    if (fine) {
                        this.flags |= 4;
                    }
                    if (fixMode == 3) {
                        this.flags |= 1;
                    }
                    if (fixMode == 4) {
                        this.flags |= 17;
                    }
                    if (fixMode == 5) {
                        this.flags |= 9;
                    }
                }
            }
        }
    }

    /**
     * Starts from "NO data" unless bit 32 replaces it with "MB", then appends labels. Bit 8 wins
     * over bit 16, so at most one of FLOAT and FIXED appears.
     */
    public final String describeFlags() {
        String statusStr = "NO data";
        if ((this.flags & 32) > 0) {
            statusStr = "MB";
        }
        if ((this.flags & 4) > 0) {
            statusStr = statusStr + " POS";
        }
        if ((this.flags & 256) > 0) {
            statusStr = statusStr + " HEAD";
        }
        if ((this.flags & 8) > 0) {
            statusStr = statusStr + " FLOAT";
        } else if ((this.flags & 16) > 0) {
            statusStr = statusStr + " FIXED";
        }
        if ((this.flags & 512) > 0) {
            return statusStr + " NORMALIZED";
        }
        return statusStr;
    }
}
