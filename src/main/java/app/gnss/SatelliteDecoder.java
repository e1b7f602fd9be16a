/*
 * readBlock refreshes a persistent list of SatelliteEntry3 objects from one binary block: entries
 * are matched by svId, their SignalInfo channels are updated or created, unrefreshed channels and
 * satellites absent from the block are dropped, and both lists are sorted with DistanceComparator.
 * combineSignal scales raw strength bytes for SignalInfo as well.
 */
package app.gnss;

import app.tiles.TileSource;
import app.misc.DistanceComparator;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;

public final class SatelliteDecoder extends TileSource {
    /**
     * Scales the unsigned value by 0.25, truncates, and adds 10 unless the low five channel bits
     * are 1 or 2; e.g. value 200 gives 60 for type 3 and 50 for type 1.
     */
    public static byte combineSignal(byte channel, byte value) {
        int type = channel & 31;
        int offset = type != 1 && type != 2 ? 10 : 0;
        double resolution = 0.25;

        return (byte) ((int) ((value & 255) * resolution) + offset & 255);
    }

    public static final byte[][] SIGNAL_TABLE = new byte[][]{
            {0, 1},
            {0, 3},
            {0, 20},
            {0, 17},
            {0, 25},
            {0, 8},
            {5, 1},
            {5, 17},
            {6, 1},
            {6, 2},
            {6, 19},
            {6, 14},
            {6, 45},
            {3, 2},
            {3, 58},
            {7, 49},
            {-1, 0},
            {2, 1},
            {-1, 0},
            {2, 32},
            {2, 25},
            {2, 28},
            {2, 38},
            {-1, 0},
            {1, 1},
            {1, 24},
            {5, 25},
            {5, 36},
            {3, 40},
            {3, 27},
            {3, 42},
            {-1, 0},
            {5, 8},
            {5, 13},
            {3, 61},
            {-1, 0},
            {7, 52}
    };

    /**
     * Must hold a list before readBlock runs; entries persist between calls.
     */
    public ArrayList satellites;

    /**
     * Maps svId ranges piecewise onto smaller numbers, with gaps and anything above 245 giving 0;
     * e.g. 65 gives 27, 200 gives 143, 62 gives 0.
     */
    public static int mapSvId(int svId) {
        if (svId <= 37) {
            return svId;
        } else if (svId <= 61) {
            return svId - 37;
        } else if (svId <= 62) {
            return 0;
        } else if (svId <= 68) {
            return svId - 38;
        } else if (svId <= 70) {
            return 0;
        } else if (svId <= 106) {
            return svId - 70;
        } else if (svId <= 119) {
            return 0;
        } else if (svId <= 140) {
            return svId;
        } else if (svId <= 180) {
            return svId - 140;
        } else if (svId <= 187) {
            return svId - 180;
        } else if (svId <= 190) {
            return 0;
        } else if (svId <= 197) {
            return svId - 190;
        } else if (svId <= 215) {
            return svId - 57;
        } else if (svId <= 222) {
            return svId - 208;
        } else if (svId <= 245) {
            return svId - 182;
        } else {
            return 0;
        }
    }

    @Override
    public final void readBlock(int length, ByteBuffer buffer) {
        // Every satellite starts inactive; only those found in this block are reactivated, and the
        // rest are removed at the end.
        for (int i = 0; i < this.satellites.size(); ++i) {
            ((SatelliteEntry3) this.satellites.get(i)).active = false;
        }

        buffer.getInt();
        buffer.getShort();
        // Block header: satellite count, per-satellite header length, per-signal body length, then
        // four skipped bytes.
        int count = buffer.get() & 255;
        byte totalLen = buffer.get();
        byte bodyLen = buffer.get();
        buffer.get();
        buffer.get();
        buffer.get();
        buffer.get();

        for (int i = 0; i < count; ++i) {
            byte type = buffer.get();
            byte svId = buffer.get();
            int savedPos = buffer.position();
            // Peeks 15 bytes ahead without consuming; it is the same byte later stored as the
            // header channel's elevation, and for type 31 it picks a table row from 32 upward.
            buffer.position(savedPos + 15);
            byte sub = buffer.get();
            buffer.position(savedPos);

            byte signalIdx;
            int typeIdx = type & 31;
            if (typeIdx == 31) {
                signalIdx = SIGNAL_TABLE[(sub >> 3 & 31) + 32][0];
            } else {
                signalIdx = SIGNAL_TABLE[typeIdx][0];
            }

            int found = -1;
            for (int j = 0; j < this.satellites.size(); ++j) {
                if (((SatelliteEntry3) this.satellites.get(j)).svId == svId) {
                    found = j;
                    break;
                }
            }

            SatelliteEntry3 sat;
            if (found == -1) {
                sat = new SatelliteEntry3();
                sat.channels = new ArrayList();
                sat.active = false;
                sat.svId = svId;
                sat.signalIndex = signalIdx;
                sat.type = type;
                this.satellites.add(sat);
            } else {
                sat = (SatelliteEntry3) this.satellites.get(found);
                sat.svId = svId;
                sat.signalIndex = signalIdx;
                sat.type = type;
            }

            int total = totalLen & 255;
            int body = bodyLen & 255;

            for (int j = 0; j < sat.channels.size(); ++j) {
                ((SignalInfo) sat.channels.get(j)).valid = false;
            }

            // One byte before type: the last skipped header byte on the first pass, otherwise the
            // byte read at the end of the previous iteration.
            int headerStart = buffer.position() - 3;
            buffer.get();
            buffer.getInt();
            buffer.getInt();

            // The satellite's own type doubles as the channel key for the header-level strength
            // and elevation.
            SignalInfo info = sat.getOrCreateChannel(sat.type);
            buffer.getShort();
            buffer.get();
            info.cn0 = combineSignal(sat.type, buffer.get());
            buffer.getShort();
            info.elevation = buffer.get();
            info.valid = true;

            int numSignals = buffer.get() & 255;
            int headerConsumed = buffer.position() - headerStart;

            for (int j = 0; j < numSignals; ++j) {
                SignalInfo channelInfo = sat.getOrCreateChannel(buffer.get());
                // Each signal starts with its channel byte, and parseBody ends exactly body bytes
                // from that byte.
                channelInfo.parseBody(body, buffer);
            }

            // The fixed reads above make headerConsumed 20, so e.g. total 24 skips 4 more bytes
            // after the signal bodies.
            buffer.position(buffer.position() + total - headerConsumed);
            // Always true here, since the header channel was just added and marked valid.
            sat.active = sat.channels.size() > 0;

            for (int j = sat.channels.size() - 1; j >= 0; --j) {
                if (!((SignalInfo) sat.channels.get(j)).valid) {
                    sat.channels.remove(j);
                }
            }

            Collections.sort(sat.channels, new DistanceComparator(8, sat));

            // leading byte of the next block; also read after the last one
            buffer.get();
        }

        Collections.sort(this.satellites, new DistanceComparator(7, this));

        for (int i = this.satellites.size() - 1; i >= 0; --i) {
            if (!((SatelliteEntry3) this.satellites.get(i)).active) {
                this.satellites.remove(i);
            }
        }
    }
}
