/*
 * Maintains a satellite table from text GSV sentences and two kinds of binary frame, returning
 * itself when a set is complete. parse dispatches on the FrameHeader: type 1 goes to parseGsv,
 * type 4 of the two recognized lengths to readSatelliteList or readChannelStatus, and a header
 * accepted by isValidHeader to fixed 12-byte records. Every path rewrites the shared records list
 * and satelliteCount; only readSatelliteList adds measurements to store, which readChannelStatus
 * then validates, prunes and sorts, so a status frame has effect on measurements only after a
 * satellite list. Callers read results through getRecord and buildSentence.
 */
package app.gnss;

import app.misc.DistanceComparator;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public final class NmeaParser extends ObservableSource {
    /**
     * Count of leading records entries that are current; after a GSV block shrinks, stale entries
     * stay past this count and getRecord refuses them.
     */
    public int satelliteCount;
    /**
     * Per-signal measurements looked up through findMeasurement by constellation, satellite and
     * signal label; added only by readSatelliteList, filtered by readChannelStatus, emptied by
     * reset.
     */
    public final MeasurementSet store = new MeasurementSet();
    /**
     * Satellites currently held per constellation index 0..7; a constellation's block in records
     * starts at the sum of the counts before it.
     */
    public final int[] channelCounts = new int[8];
    /**
     * ChannelState entries; parseGsv and readSatelliteList keep them grouped by constellation
     * index, while the fixed-record path keeps arrival order.
     */
    public final ArrayList records;

    public NmeaParser() {
        this.satelliteCount = 0;
        this.records = new ArrayList();
        this.records.clear();
    }

    /**
     * Accepts a type-2 header whose length bytes are 1 and 53, or a type-4 header of length 4027
     * or 4013; parse handles type 4 before calling this, so there only the type-2 test decides.
     */
    public static boolean isValidHeader(FrameHeader frameHeader) {
        byte type = frameHeader.type;
        if (type != 2 || frameHeader.lengthLow != 1 || frameHeader.lengthHigh != 53) {
            if (type == 4 && frameHeader.getLength() == 4027) {
                return true;
            }
            if (frameHeader.type != 4 || frameHeader.getLength() != 4013) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns every shared table to empty so the next frames rebuild from scratch, including the
     * per-constellation counts parseGsv uses as block offsets.
     */
    public final void reset() {
        this.satelliteCount = 0;
        this.records.clear();
        for (int i = 0; i < 8; i++) {
            this.channelCounts[i] = 0;
        }
        this.store.measurements.clear();
        this.store.count = 0;
    }

    /**
     * Null or empty gives 0; any other non-numeric text throws NumberFormatException, which parse
     * catches and turns into a null result.
     */
    public static int parseIntOrZero(String str) {
        if (str == null || str.equals("")) {
            return 0;
        }
        return Integer.parseInt(str);
    }

    /**
     * Formats a $GNTXT sentence with Locale.US so decimals always use a dot, e.g. pdop 1.26 prints
     * as 1.3 and accuracy 2.5 as 2.5000; a constellation summary of one character or less is sent
     * as an empty field, and the sentence with its length goes to NmeaUtil.withChecksum for the
     * final text.
     */
    public final String buildSentence(GpsFix gpsFix) {
        MeasurementSet measurementSet = this.store;
        String strConstellationSummary = measurementSet.constellationSummary();
        if (strConstellationSummary.length() <= 1) {
            strConstellationSummary = "";
        }
        String sentence = String.format(Locale.US, "$GNTXT,1,1,07,BIZ_S,%s,%s,%d,%.1f,%d,%.4f,%.4f", strConstellationSummary, measurementSet.bandLabels(), Integer.valueOf(gpsFix.satelliteCount), Float.valueOf(gpsFix.pdop), Byte.valueOf(gpsFix.modeFlags), Float.valueOf(gpsFix.accuracy), Float.valueOf(gpsFix.verticalAccuracy));
        return NmeaUtil.withChecksum(sentence.length(), sentence);
    }

    /**
     * Handles one sentence of a multi-sentence GSV group and expects a six-character talker such
     * as $GPGSV. Sentence 1 resizes the constellation's block in records to the satellites-in-view
     * count; every sentence then fills up to four entries at its own position. Returns this only
     * on the last sentence of the group, and null for earlier sentences, non-GSV text or a signal
     * ID above 1.
     */
    public final NmeaParser parseGsv(String str) {
        String[] fields = str.split(",");
        String talker = fields[0];
        // "B" keeps this default
        int constellation = 3;
        if (talker.substring(3).equals("GSV")) {
            int messageTotal = Integer.parseInt(fields[1]);
            int messageNumber = Integer.parseInt(fields[2]);
            int satellitesInView = Integer.parseInt(fields[3]);
            int entryCount;
            // A trailing signal-ID field makes the field count minus 5 divisible by 4: 21 fields
            // hold four satellites plus the ID, while 20 fields give (20-4)/4 = 4 satellites
            // without one.
            if ((fields.length - 5) % 4 == 0) {
                entryCount = (fields.length - 5) / 4;
                String signalId = fields[fields.length - 1];
                if (signalId != null && !signalId.equals("")) {
                    int star = signalId.indexOf("*");
                    if (star != -1) {
                        signalId = signalId.substring(0, star);
                    }
                }
                // The ID's *checksum suffix is cut before parsing; IDs above 1 abandon the
                // sentence.
                if (parseIntOrZero(signalId) > 1) {
                    return null;
                }
            } else {
                entryCount = (fields.length - 4) / 4;
            }
            // The third talker character picks the constellation index: P and unknown letters 0, A
            // 2, B 3, Q 5, L 6, I 7, so $GAGSV maps to 2.
            String system = fields[0].substring(2, 3);
            if (!system.equals("P")) {
                if (system.equals("A")) {
                    constellation = 2;
                } else if (!system.equals("B")) {
                    if (system.equals("L")) {
                        constellation = 6;
                    } else if (system.equals("Q")) {
                        constellation = 5;
                    } else if (system.equals("I")) {
                        constellation = 7;
                    } else {
                        constellation = 0;
                    }
                }
            } else {
                constellation = 0;
            }
            // Block start is the sum of counts at lower indices, e.g. counts 5 at index 0 and 3 at
            // index 2 put the block of index 3 at 8.
            int offset = 0;
            for (int k = 0; k < constellation; k++) {
                offset += this.channelCounts[k];
            }
            ArrayList arrayList = this.records;
            // Only the first sentence of a group resizes the block, moving every later
            // constellation's entries by the change in count.
            if (messageNumber == 1) {
                int previous = this.channelCounts[constellation];
                int shift = satellitesInView - previous;
                int start = offset + previous;
                if (shift > 0) {
                    // Growing appends entries and copies from the end backwards so nothing is
                    // overwritten before it moves: with satelliteCount 8 and the block at 0
                    // growing from 5 to 7, entries 7..5 move to 9..7.
                    while (arrayList.size() < this.satelliteCount + shift) {
                        arrayList.add(new ChannelState());
                    }
                    for (int k = this.satelliteCount - 1; k >= start; k--) {
                        ((ChannelState) arrayList.get(k + shift)).copyFrom((ChannelState) arrayList.get(k));
                    }
                } else if (shift < 0) {
                    // Shrinking copies later entries left in forward order so each source is read
                    // before it is overwritten; the list keeps its length and its tail becomes
                    // stale.
                    while (start < this.satelliteCount) {
                        ((ChannelState) arrayList.get(start + shift)).copyFrom((ChannelState) arrayList.get(start));
                        start++;
                    }
                }
                this.channelCounts[constellation] = satellitesInView;
                this.satelliteCount += shift;
            }
            for (int n = 0; n < entryCount; n++) {
                int base = n * 4;
                int svId = parseIntOrZero(fields[base + 4]);
                int elevation = parseIntOrZero(fields[base + 5]);
                int azimuth = parseIntOrZero(fields[base + 6]);
                String snrField = fields[base + 7];
                if (snrField != null && !snrField.equals("")) {
                    int star = snrField.indexOf("*");
                    if (star != -1) {
                        snrField = snrField.substring(0, star);
                    }
                }
                int snr = snrField.equals("") ? 0 : parseIntOrZero(snrField);
                // Four satellites per sentence: sentence 2, entry 1 of a block starting at 8 lands
                // at index 13; the list grows if the index is past its end.
                int index = (messageNumber - 1) * 4 + (offset + n);
                while (index >= arrayList.size()) {
                    arrayList.add(new ChannelState());
                }
                ChannelState channelState = (ChannelState) arrayList.get(index);
                channelState.type = (byte) (constellation & 255);
                channelState.subtype = (byte) (svId & 255);
                channelState.group = (byte) (snr & 255);
                channelState.count = (short) (azimuth & 65535);
                channelState.code = (char) (elevation & 255);
                channelState.tracked = true;
                // Slot 2 goes to an entry with zero SNR and 7 to one with a signal;
                // readSatelliteList resets slot to 0 and readChannelStatus sets 4 or 7.
                channelState.slot = channelState.group == 0 ? (byte) 2 : (byte) 7;
            }
            if (messageTotal == messageNumber) {
                return this;
            }
            return null;
        }
        return null;
    }

    /**
     * Rebuilds records from a decoded satellite list: matching entries are updated, new ones
     * inserted in order, and records the list does not name are dropped. For each satellite the
     * first signal's new measurement starts at quality 0 and further signals' at quality 4, while
     * existing measurements keep their quality. No measurement is removed here; readChannelStatus
     * does that.
     */
    public final void readSatelliteList(ByteBuffer byteBuffer) {
        SatelliteDecoder satelliteDecoder = new SatelliteDecoder();
        ArrayList satellites = new ArrayList();
        satelliteDecoder.satellites = satellites;
        // A failed decode returns before anything is touched.
        if (satelliteDecoder.readFrom(byteBuffer) == null) {
            return;
        }
        this.satelliteCount = satellites.size();
        // Clearing ready first lets the final pass remove every record this list did not mention.
        for (int i = 0; i < this.records.size(); i++) {
            ((ChannelState) this.records.get(i)).ready = false;
        }
        for (int i2 = 0; i2 < satellites.size(); i2++) {
            SatelliteEntry3 entry = (SatelliteEntry3) satellites.get(i2);
            if (entry.channels.size() > 0) {
                byte gnssId = entry.signalIndex;
                byte svId = entry.svId;
                ChannelState channelState = null;
                for (int k = 0; k < this.records.size(); k++) {
                    ChannelState candidate = (ChannelState) this.records.get(k);
                    // Satellites are matched on constellation and the raw satellite number kept in
                    // flagsC; subtype holds the mapSvId result used for ordering and measurement
                    // lookup.
                    if (candidate.type == gnssId && candidate.flagsC == svId) {
                        channelState = candidate;
                        break;
                    }
                }
                if (channelState == null) {
                    channelState = new ChannelState();
                    channelState.type = entry.signalIndex;
                    channelState.flagsC = entry.svId;
                    channelState.subtype = (byte) SatelliteDecoder.mapSvId(channelState.flagsC & 255);
                    // keep the list ordered by constellation, then by satellite number
                    int insertAt = this.records.size();
                    for (int k = 0; k < this.records.size(); k++) {
                        ChannelState other = (ChannelState) this.records.get(k);
                        if (other.type > channelState.type
                                || (other.type == channelState.type && other.subtype > channelState.subtype)) {
                            insertAt = k;
                            break;
                        }
                    }
                    this.records.add(insertAt, channelState);
                }
                // Refresh identity and reset status flags for found and new records alike;
                // readChannelStatus may set some of them again from the status frame.
                channelState.type = entry.signalIndex;
                channelState.flagsC = entry.svId;
                channelState.subtype = (byte) SatelliteDecoder.mapSvId(channelState.flagsC & 255);
                channelState.ready = true;
                channelState.slot = (byte) 0;
                channelState.searching = false;
                channelState.ranging = false;
                channelState.mapped = false;
                channelState.compensated = false;
                SignalInfo signalInfo = (SignalInfo) entry.channels.get(0);
                int signalLabel = signalInfo.getSignalLabel();
                SignalMeasurement measurement = this.store.findMeasurement(channelState.type, channelState.subtype, signalInfo.getSignalLabel());
                if (measurement == null) {
                    measurement = new SignalMeasurement();
                    this.store.measurements.add(measurement);
                    measurement.quality = 0;
                }
                measurement.gnssId = channelState.type;
                measurement.svId = channelState.subtype;
                measurement.signalType = (byte) (signalLabel & 255);
                measurement.carrierId = measurement.signalIndex();
                // The record's group and the first measurement share the first signal's cn0.
                channelState.group = signalInfo.cn0;
                measurement.cno = channelState.group;
                if (measurement.signalCode().equals("")) {
                    measurement.signalType = measurement.signalType;
                }
                for (int i6 = 1; i6 < entry.channels.size(); i6++) {
                    SignalInfo signalInfo2 = (SignalInfo) entry.channels.get(i6);
                    int signalLabel2 = signalInfo2.getSignalLabel();
                    SignalMeasurement measurement2 = this.store.findMeasurement(channelState.type, channelState.subtype, signalInfo2.getSignalLabel());
                    if (measurement2 == null) {
                        measurement2 = new SignalMeasurement();
                        this.store.measurements.add(measurement2);
                        measurement2.quality = 4;
                    }
                    measurement2.gnssId = channelState.type;
                    measurement2.svId = channelState.subtype;
                    byte signalType2 = (byte) (signalLabel2 & 255);
                    measurement2.signalType = signalType2;
                    measurement2.carrierId = measurement2.signalIndex();
                    measurement2.cno = signalInfo2.cn0;
                    if (measurement2.signalCode().equals("")) {
                        measurement2.signalType = signalType2;
                    }
                }
            }
        }
        // Iterating from the end keeps indices valid while removing.
        for (int size = this.records.size() - 1; size >= 0; size--) {
            if (!((ChannelState) this.records.get(size)).ready) {
                this.records.remove(size);
            }
        }
    }

    /**
     * Updates records and measurements from a per-satellite status frame. Each of the first
     * satelliteCount records is matched to the first table entry with the same raw satellite
     * number, takes its azimuth and elevation, and up to four of its measurements read a 2-bit
     * status. Measurements no matched satellite confirms are removed afterwards and the rest are
     * sorted with DistanceComparator. ranging and compensated pick the correction source recorded
     * for tracked signals.
     */
    public final void readChannelStatus(ByteBuffer byteBuffer, boolean ranging, boolean compensated) {
        SatelliteTable satelliteTable = new SatelliteTable(1);
        // A failed decode leaves all state unchanged.
        if (satelliteTable.readFrom(byteBuffer) == null) {
            return;
        }
        ArrayList measurements = this.store.measurements;
        // Everything starts invalid so only measurements confirmed in this frame survive the final
        // removal.
        for (int i = 0; i < measurements.size(); i++) {
            ((SignalMeasurement) measurements.get(i)).valid = false;
        }
        for (int i2 = 0; i2 < this.satelliteCount; i2++) {
            ChannelState channelStateRecord = getRecord(i2);
            for (int i3 = 0; i3 < ((ArrayList) satelliteTable.payload).size(); i3++) {
                SatelliteEntry2 satelliteEntry2 = (SatelliteEntry2) ((ArrayList) satelliteTable.payload).get(i3);
                if (channelStateRecord.flagsC != satelliteEntry2.prn) {
                    continue;
                }
                channelStateRecord.count = satelliteEntry2.azimuth;
                channelStateRecord.code = (char) satelliteEntry2.elevation;
                // Slot 4 for a listed satellite, raised to 7 below when any of its signals reports
                // status 2.
                channelStateRecord.slot = (byte) 4;
                // Each of up to four signals reads its status from the first reading's cn0 word,
                // at its own bit pair.
                for (int signal = 0; signal < 4; signal++) {
                    // the signal-th measurement stored for this satellite
                    SignalMeasurement measurement = null;
                    int seen = 0;
                    for (int k = 0; k < measurements.size(); k++) {
                        SignalMeasurement candidate = (SignalMeasurement) measurements.get(k);
                        if (candidate.gnssId == channelStateRecord.type && candidate.svId == channelStateRecord.subtype) {
                            if (seen == signal) {
                                measurement = candidate;
                                break;
                            }
                            seen++;
                        }
                    }
                    if (measurement != null && satelliteEntry2.signals.size() > 0) {
                        measurement.valid = true;
                        SignalReading signalReading = (SignalReading) satelliteEntry2.signals.get(0);
                        byte gnssId = channelStateRecord.type;
                        byte signalType = measurement.signalType;
                        // bit position of the signal's status; an unlisted signal falls through to the next table
                        int shift = 0;
                        switch (gnssId) {
                            case 0:
                                if (signalType == 1) {
                                    break;
                                }
                                if (signalType == 3) {
                                    shift = 1;
                                    break;
                                }
                                if (signalType == 20) {
                                    shift = 2;
                                    break;
                                }
                                if (signalType == 17) {
                                    shift = 3;
                                    break;
                                }
                                if (signalType == 25) {
                                    shift = 4;
                                    break;
                                }
                                if (signalType == 8) {
                                    shift = 5;
                                    break;
                                }
                            case 6:
                                if (signalType == 1) {
                                    break;
                                }
                                if (signalType == 2) {
                                    shift = 1;
                                    break;
                                }
                                if (signalType == 19) {
                                    shift = 2;
                                    break;
                                }
                                if (signalType == 14) {
                                    shift = 3;
                                    break;
                                }
                                if (signalType == 45) {
                                    shift = 4;
                                    break;
                                }
                            case 2:
                                if (signalType == 10) {
                                    break;
                                }
                                if (signalType == 1) {
                                    shift = 1;
                                    break;
                                }
                                if (signalType == 13) {
                                    shift = 2;
                                    break;
                                }
                                if (signalType == 32) {
                                    shift = 3;
                                    break;
                                }
                                if (signalType == 25) {
                                    shift = 4;
                                    break;
                                }
                                if (signalType == 28) {
                                    shift = 5;
                                    break;
                                }
                                if (signalType == 38) {
                                    shift = 6;
                                    break;
                                }
                            case 1:
                                if (signalType == 1) {
                                    break;
                                }
                                if (signalType == 24) {
                                    shift = 1;
                                    break;
                                }
                            case 3:
                                if (signalType == 40) {
                                    break;
                                }
                                if (signalType == 27) {
                                    shift = 1;
                                    break;
                                }
                                if (signalType == 42) {
                                    shift = 2;
                                    break;
                                }
                                if (signalType == 2) {
                                    shift = 3;
                                    break;
                                }
                                if (signalType == 58) {
                                    shift = 4;
                                    break;
                                }
                                if (signalType == 61) {
                                    shift = 5;
                                    break;
                                }
                            case 5:
                                if (signalType == 17) {
                                    shift = 1;
                                    break;
                                }
                                if (signalType == 25) {
                                    shift = 2;
                                    break;
                                }
                                if (signalType == 36) {
                                    shift = 3;
                                    break;
                                }
                                if (signalType == 8) {
                                    shift = 4;
                                    break;
                                }
                                if (signalType == 13) {
                                    shift = 5;
                                    break;
                                }
                                break;
                            default:
                                break;
                        }
                        // Two bits per signal at shift*2: cn0 8 with shift 1 gives (8 >> 2) & 3 =
                        // 2.
                        int status = (signalReading.cn0 >> (shift * 2)) & 3;
                        // Status 2 sets flag 8, quality 7 and tracking; status 1 gives quality 4;
                        // 0 and 3 leave quality as it was.
                        measurement.flags = (byte) (status == 2 ? 8 : 0);
                        if (status == 2) {
                            channelStateRecord.slot = (byte) 7;
                            channelStateRecord.tracked = true;
                            measurement.quality = (byte) 7;
                            // compensated takes precedence over ranging; with neither, corrSource
                            // is left unchanged.
                            if (compensated) {
                                measurement.corrSource = (byte) 8;
                            } else if (ranging) {
                                measurement.corrSource = (byte) 4;
                            }
                            // Only the first signal sets the record-level correction state, and
                            // ranging is true only without compensation.
                            if (signal == 0) {
                                channelStateRecord.compensated = compensated;
                                channelStateRecord.ranging = !compensated && ranging;
                                channelStateRecord.searching = false;
                            }
                        } else if (status == 1) {
                            measurement.quality = (byte) 4;
                        }
                        if (channelStateRecord.type == 3) {
                            String.format("sat=%d sig.obsSigId=%d PVTStatus=%d", Byte.valueOf(channelStateRecord.subtype), Byte.valueOf(measurement.signalType), Short.valueOf(signalReading.cn0));
                        }
                    }
                }
                // Stop at the first matching table entry for this record.
                break;
            }
        }
        for (int sig = measurements.size() - 1; sig >= 0; sig--) {
            if (!((SignalMeasurement) measurements.get(sig)).valid) {
                measurements.remove(sig);
            }
        }
        Collections.sort(measurements, new DistanceComparator(9, this.store));
    }

    /**
     * Any exception while decoding returns null, possibly after records or counts were already
     * changed; ranging and compensated are used only for the 4013-length status frame.
     */
    public final NmeaParser parse(ByteBuffer byteBuffer, FrameHeader frameHeader, boolean ranging, boolean compensated) {
        try {
            byte type = frameHeader.type;
            if (type == 1) {
                // The text spans bytes 0 to dataLength of the backing array, decoded with the
                // platform default charset.
                return parseGsv(new String(byteBuffer.array(), 0, frameHeader.dataLength));
            }
            if (type == 4) {
                // A satellite-list frame returns null, while a status frame returns this even when
                // its decode failed.
                if (frameHeader.getLength() == 4027) {
                    readSatelliteList(byteBuffer);
                    // readSatelliteList set satelliteCount to the number of satellites decoded,
                    // which can differ from the records kept, so it is reset to the list size.
                    this.satelliteCount = this.records.size();
                    return null;
                } else if (frameHeader.getLength() != 4013) {
                    return null;
                } else {
                    readChannelStatus(byteBuffer, ranging, compensated);
                }
                return this;
            }
            if (!isValidHeader(frameHeader)) {
                return null;
            }
            byteBuffer.getInt(6);
            byteBuffer.get(10);
            // Record count is byte 11; records of 12 bytes start at 14, so a count of 3 reads
            // offsets 14, 26 and 38.
            this.satelliteCount = (byte) (byteBuffer.get(11) & 255);
            this.records.clear();
            int offset = 14;
            for (int n = 0; n < this.satelliteCount; n++) {
                ChannelState channelState = new ChannelState();
                channelState.parseRecord(offset, byteBuffer);
                // Records with zero group are dropped, so satelliteCount ends as the kept count
                // rather than byte 11.
                if (channelState.group > 0) {
                    this.records.add(channelState);
                }
                offset += 12;
            }
            this.satelliteCount = this.records.size();
            return this;
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    /**
     * Returns null for indices outside 0..satelliteCount-1, and also when the list holds fewer
     * entries than satelliteCount.
     */
    public final ChannelState getRecord(int i) {
        try {
            if (i >= 0 && i < this.satelliteCount) {
                return (ChannelState) this.records.get(i);
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }
}
