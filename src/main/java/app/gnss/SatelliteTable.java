/*
 * Decodes a block into a payload chosen at construction: kind 1 holds an ArrayList of
 * SatelliteEntry2, and any other kind holds a single SatelliteRecord. In readBlock, case 0 walks
 * fixed-length records. The default branch expects the kind-1 list and walks entries that are each
 * followed by their own signal records.
 */
package app.gnss;

import app.tiles.TileSource;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class SatelliteTable extends TileSource {
    public final Object payload;
    public final int kind;

    public SatelliteTable(int kind) {
        this.kind = kind;
        if (kind != 1) {
            this.payload = new SatelliteRecord();
        } else {
            this.payload = new ArrayList();
        }
    }

    @Override
    public final void readBlock(int skip, ByteBuffer out) {
        int i;
        int j;
        switch (this.kind) {
            case 0: {
                out.getInt();
                out.getShort();
                // The count is unsigned (0..255). The record length comes from the frame, so any
                // record longer than the 52 bytes read here has its tail skipped.
                i = out.get() & 255;
                byte length = out.get();
                for (j = 0; j < i; j++) {
                    int pos = out.position();
                    // Every record overwrites the same SatelliteRecord, so after the loop it holds
                    // only the last one.
                    SatelliteRecord satellite = (SatelliteRecord) this.payload;
                    out.get();
                    satellite.gnssId = out.get();
                    satellite.svId = out.get();
                    out.get();
                    satellite.coordX = out.getDouble();
                    satellite.coordY = out.getDouble();
                    satellite.coordZ = out.getDouble();
                    out.getFloat();
                    out.getFloat();
                    out.getFloat();
                    // angle is read as an unsigned short, 0..65535.
                    satellite.angle = out.getShort() & 65535;
                    out.getShort();
                    satellite.code = out.getShort();
                    out.getShort();
                    out.getInt();
                    out.position(pos + length);
                }
                return;
            }
            default: {
                out.getInt();
                out.getShort();
                i = out.get() & 255;
                byte length = out.get();
                byte srcLength = out.get();
                int srcPos = out.position();
                // The header totals 12 bytes: an int, a short, the count, the entry length, the
                // signal length and three skipped bytes.
                out.position(srcPos + 3);
                ArrayList list = (ArrayList) this.payload;
                list.clear();
                for (j = 0; j < i; j++) {
                    SatelliteEntry2 entry = new SatelliteEntry2(this);
                    list.add(entry);
                    // Entry and signal lengths are treated as unsigned, and jumping by them rather
                    // than by bytes read lets the frame carry longer records. For example, entry
                    // length 12 and signal length 8 with two signals occupy 28 bytes.
                    int pos = length & 255;
                    int packetsLength = srcLength & 255;
                    int basePos = out.position();
                    entry.prn = out.get();
                    out.get();
                    out.getShort();
                    // Only the low nine bits count, and 511 is mapped to 0; an elevation of -128
                    // is likewise mapped to 0.
                    entry.azimuth = (short) (out.getShort() & 511);
                    if (entry.azimuth == (short) 511) {
                        entry.azimuth = (short) 0;
                    }
                    out.getShort();
                    entry.elevation = (short) out.get();
                    if (entry.elevation == (short) -128) {
                        entry.elevation = (short) 0;
                    }
                    int reserved = out.get() & 255;
                    out.get();
                    out.get();
                    out.position(basePos + pos);
                    for (int k = 0; k < reserved; k++) {
                        SignalReading signal = new SignalReading();
                        entry.signals.add(signal);
                        pos = out.position();
                        out.get();
                        out.get();
                        out.getShort();
                        signal.cn0 = out.getShort();
                        out.getShort();
                        out.position(pos + packetsLength);
                    }
                }
                return;
            }
        }
    }
}
