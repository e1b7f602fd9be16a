/*
 * Parses a comma-separated satellite list from a byte buffer into SatelliteEntry objects kept in
 * one shared list.
 */
package app.gnss;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class SatelliteListParser extends ObservableSource {
    /**
     * Updated while holding its own monitor, so readers that lock the list see whole updates.
     */
    public final ArrayList satellites;

    public SatelliteListParser() {
        super();
        satellites = new ArrayList();
    }

    public final void parseSatellites(ByteBuffer buf) {
        // Decodes the whole backing array with the platform charset, not just the bytes up to the
        // limit.
        String str = new String(buf.array());
        String[] fields = str.split(",");
        if (fields.length >= 6) {
            synchronized(satellites) {
                // A "1" in field 1 starts a new series and clears the list; other values append to
                // it.
                if (fields[1].equals("1")) {
                    satellites.clear();
                }

                int idx = 2;

                while(true) {
                    if (idx >= fields.length) {
                        break;
                    }

                    // Each record is four fields starting at index 2: prn, elevation, a third
                    // number that is parsed but discarded, and snr. snr stays 0 when its field is
                    // empty. The field holding '*' ends the list.
                    SatelliteEntry entry = new SatelliteEntry();
                    entry.prn = Integer.parseInt(fields[idx]);
                    entry.elevation = Integer.parseInt(fields[idx + 1]);
                    Integer.parseInt(fields[idx + 2]);
                    int starIdx = fields[idx + 3].indexOf("*");
                    if (starIdx >= 0) {
                        fields[idx + 3] = fields[idx + 3].substring(0, starIdx);
                    }

                    if (fields[idx + 3].length() > 0) {
                        entry.snr = Integer.parseInt(fields[idx + 3]);
                    }
                    satellites.add(entry);
                    if (starIdx >= 0) {
                        break;
                    }

                    idx += 4;
                }

            }
        }
    }
}
