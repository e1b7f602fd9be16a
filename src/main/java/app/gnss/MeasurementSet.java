/*
 * Parses a little-endian measurement frame into a list of SignalMeasurement objects, mapping each
 * carrierId to a signalType per gnssId, and answers queries on that list. countSignals feeds
 * constellationSummary, bandLabels builds a deduplicated label string through appendLabel, and
 * copyFrom makes a field-by-field copy of another set. parse and copyFrom both clear the list
 * first, so each call replaces the previous contents. includeUnused must be set before parse for
 * it to take effect.
 */
package app.gnss;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public final class MeasurementSet {
    public byte count;
    public final ArrayList measurements = new ArrayList();
    /**
     * With the default true, parse keeps carrierId 0 records.
     */
    public boolean includeUnused = true;

    /**
     * Appends the label plus a trailing space unless that exact label-and-space text is already
     * present, so repeats are dropped and first-seen order is kept. For example, "L1 " plus "L1"
     * stays "L1 ".
     */
    public static String appendLabel(String str, String label) {
        if (str.indexOf(label + " ") == -1) {
            return str + label + " ";
        }
        return str;
    }

    public MeasurementSet() {
    }

    /**
     * Each copied entry is a new SignalMeasurement, so later changes to the source entries do not
     * reach this set. count is copied as stored, not recomputed from the list size.
     */
    public final void copyFrom(MeasurementSet source) {
        int i;
        this.measurements.clear();
        for (i = 0; i < source.measurements.size(); i++) {
            SignalMeasurement rf = new SignalMeasurement();
            SignalMeasurement data = (SignalMeasurement) source.measurements.get(i);
            rf.gnssId = data.gnssId;
            rf.svId = data.svId;
            rf.carrierId = data.carrierId;
            rf.signalType = data.signalType;
            rf.cno = data.cno;
            rf.quality = data.quality;
            rf.corrSource = data.corrSource;
            rf.flags = data.flags;
            rf.valid = data.valid;
            this.measurements.add(rf);
        }
        this.count = source.count;
        this.count = source.count;
        this.includeUnused = source.includeUnused;
    }

    /**
     * Returns true at the first measurement with corrSource 8; an empty list gives false.
     */
    public final boolean hasSbasSignal() {
        for (int i = 0; i < this.measurements.size(); i++) {
            if (((SignalMeasurement) this.measurements.get(i)).corrSource == (byte) 8) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts measurements of one gnssId that have carrierId at most 1, quality at least 5, and
     * corrSource 4, 5 or 8; all four conditions must hold.
     */
    public final int countSignals(int gnssId) {
        int count = 0;
        for (int i = 0; i < this.measurements.size(); i++) {
            SignalMeasurement rf = (SignalMeasurement) this.measurements.get(i);
            if (rf.gnssId == gnssId && rf.carrierId <= (byte) 1 && rf.quality >= (byte) 5 && (rf.corrSource == (byte) 4 || rf.corrSource == (byte) 5 || rf.corrSource == (byte) 8)) {
                count++;
            }
        }
        return count;
    }

    /**
     * The third argument is compared against signalType. The first match in list order is
     * returned, or null when none matches.
     */
    public final SignalMeasurement findMeasurement(int gnssId, int satId, int carrierId) {
        for (int i = 0; i < this.measurements.size(); i++) {
            SignalMeasurement rf = (SignalMeasurement) this.measurements.get(i);
            if (rf.gnssId == gnssId && rf.svId == satId && rf.signalType == carrierId) {
                return rf;
            }
        }
        return null;
    }

    /**
     * Appends "letter:count " for gnssId 0, 6, 2, 5 and 3 in that order, skipping zero counts. For
     * example, 7 signals on 0 and 3 on 2 give "G:7 E:3 ", and no qualifying signals give an empty
     * string.
     */
    public final String constellationSummary() {
        String result = "";
        int count = countSignals(0);
        if (count > 0) {
            result = (result + "G:" + count) + " ";
        }
        count = countSignals(6);
        if (count > 0) {
            result = (result + "R:" + count) + " ";
        }
        count = countSignals(2);
        if (count > 0) {
            result = (result + "E:" + count) + " ";
        }
        count = countSignals(5);
        if (count > 0) {
            result = (result + "Q:" + count) + " ";
        }
        count = countSignals(3);
        if (count > 0) {
            return (result + "B:" + count) + " ";
        }
        return result;
    }

    /**
     * The label depends on gnssId and carrierId, and gnssId 1 and unlisted ids add nothing. For
     * example, measurements (0,0), (2,3), (0,0) give "L1 E5a ".
     */
    public final String bandLabels() {
        String labels = "";
        for (int i = 0; i < this.measurements.size(); i++) {
            SignalMeasurement rf = (SignalMeasurement) this.measurements.get(i);
            byte gnss = rf.gnssId;
            if (gnss != (byte) 0) {
                String str;
                if (gnss == (byte) 6) {
                    // For gnssId 6, carrierId 0 is L1OF and any other is L2OF. For gnssId 2, 0 and
                    // 1 are E1, 3 and 4 are E5a, and the rest are E5b.
                    str = rf.carrierId == (byte) 0 ? "L1OF" : "L2OF";
                    labels = appendLabel(labels, str);
                } else if (gnss == (byte) 2) {
                    str = rf.carrierId <= (byte) 1 ? "E1" : (rf.carrierId == (byte) 3 || rf.carrierId == (byte) 4) ? "E5a" : "E5b";
                    labels = appendLabel(labels, str);
                } else if (gnss == (byte) 5) {
                    String str2;
                    if (rf.carrierId <= (byte) 1) {
                        str2 = "L1";
                    } else if (rf.carrierId == (byte) 8 || rf.carrierId == (byte) 9) {
                        str2 = "L5";
                    } else {
                        str2 = "L2";
                    }
                    labels = appendLabel(labels, str2);
                } else if (gnss == (byte) 3) {
                    String str3;
                    if (rf.carrierId <= (byte) 1) {
                        str3 = "B1";
                    } else if (rf.carrierId == (byte) 7 || rf.carrierId == (byte) 8) {
                        str3 = "B2a";
                    } else if (rf.carrierId == (byte) 9) {
                        str3 = "B3I";
                    } else {
                        str3 = "B2I";
                    }
                    labels = appendLabel(labels, str3);
                }
            } else if (rf.carrierId == (byte) 0) {
                labels = appendLabel(labels, "L1");
            } else if (rf.carrierId == (byte) 6 || rf.carrierId == (byte) 7) {
                labels = appendLabel(labels, "L5");
            } else {
                labels = appendLabel(labels, "L2");
            }
        }
        return labels;
    }

    public final void parse(ByteBuffer buffer) {
        if (buffer != null) {
            SignalMeasurement measurement;
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.rewind();
            // After offset 6, an int, a byte, the count byte and a short are consumed, so the
            // first record starts at offset 14.
            buffer.position(6);
            buffer.getInt();
            buffer.get();
            // The count is read as a signed byte and capped at 120. A raw value of 128 or more is
            // negative, so the loop below then runs zero times.
            this.count = (byte) Math.min(120, buffer.get());
            buffer.getShort();
            this.measurements.clear();
            // Each record is 16 bytes: three id bytes, a skipped byte and short, cno, quality,
            // corrSource, a skipped byte, flags and a skipped int. Every field is read, even when
            // discarded, so the next record stays aligned.
            for (int i = 0; i < this.count; i++) {
                int signalType;
                measurement = new SignalMeasurement();
                measurement.gnssId = buffer.get();
                measurement.svId = buffer.get();
                measurement.carrierId = buffer.get();
                // Unmapped carrierIds and unlisted gnssIds give signalType 0, which signalCode
                // renders as an empty string. gnssId 3 maps two carrierIds each to 40 and to 27.
                if (measurement.gnssId == (byte) 0) {
                    if (measurement.carrierId == (byte) 0) {
                        signalType = 1;
                    } else if (measurement.carrierId == (byte) 3) {
                        signalType = 17;
                    } else if (measurement.carrierId == (byte) 4) {
                        signalType = 16;
                    } else if (measurement.carrierId == (byte) 6) {
                        signalType = 24;
                    } else if (measurement.carrierId == (byte) 7) {
                        signalType = 25;
                    } else {
                        signalType = 0;
                    }
                } else if (measurement.gnssId == (byte) 6) {
                    if (measurement.carrierId == (byte) 0) {
                        signalType = 1;
                    } else if (measurement.carrierId == (byte) 2) {
                        signalType = 14;
                    } else {
                        signalType = 0;
                    }
                } else if (measurement.gnssId == (byte) 2) {
                    if (measurement.carrierId == (byte) 0) {
                        signalType = 1;
                    } else if (measurement.carrierId == (byte) 1) {
                        signalType = 11;
                    } else if (measurement.carrierId == (byte) 3) {
                        signalType = 24;
                    } else if (measurement.carrierId == (byte) 4) {
                        signalType = 25;
                    } else if (measurement.carrierId == (byte) 5) {
                        signalType = 27;
                    } else if (measurement.carrierId == (byte) 6) {
                        signalType = 28;
                    } else {
                        signalType = 0;
                    }
                } else if (measurement.gnssId == (byte) 5) {
                    if (measurement.carrierId == (byte) 0) {
                        signalType = 1;
                    } else if (measurement.carrierId == (byte) 1) {
                        signalType = 13;
                    } else if (measurement.carrierId == (byte) 4) {
                        signalType = 16;
                    } else if (measurement.carrierId == (byte) 5) {
                        signalType = 17;
                    } else if (measurement.carrierId == (byte) 8) {
                        signalType = 24;
                    } else if (measurement.carrierId == (byte) 9) {
                        signalType = 25;
                    } else {
                        signalType = 0;
                    }
                } else if (measurement.gnssId == (byte) 3) {
                    if (measurement.carrierId == (byte) 0 || measurement.carrierId == (byte) 1) {
                        signalType = 40;
                    } else if (measurement.carrierId == (byte) 2 || measurement.carrierId == (byte) 3) {
                        signalType = 27;
                    } else if (measurement.carrierId == (byte) 5) {
                        signalType = 1;
                    } else if (measurement.carrierId == (byte) 7) {
                        signalType = 25;
                    } else if (measurement.carrierId == (byte) 8) {
                        signalType = 57;
                    } else if (measurement.carrierId == (byte) 9) {
                        signalType = 42;
                    } else {
                        signalType = 0;
                    }
                } else if (measurement.gnssId == (byte) 1) {
                    if (measurement.carrierId == (byte) 0) {
                        signalType = 1;
                    } else {
                        signalType = 0;
                    }
                } else {
                    signalType = 0;
                }
                measurement.signalType = (byte) signalType;
                buffer.get();
                buffer.getShort();
                measurement.cno = buffer.get();
                measurement.quality = buffer.get();
                measurement.corrSource = buffer.get();
                buffer.get();
                measurement.flags = buffer.getShort();
                buffer.getInt();
                // Records with cno 0 or below are dropped, and carrierId 0 records are also
                // dropped when includeUnused is false. count still holds the number of records
                // read, not the number kept.
                if ((this.includeUnused || measurement.carrierId != (byte) 0) && measurement.cno > (byte) 0) {
                    this.measurements.add(measurement);
                }
            }
        }
    }
}
