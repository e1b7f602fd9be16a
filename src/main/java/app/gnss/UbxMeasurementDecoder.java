/*
 * Turns three kinds of binary frames into text lines and waypoint XML: position frames (class 1,
 * id 20), PVT frames (class 1, id 7) and time-mark frames (class 13, id 3); all other frames are
 * ignored. Each time mark that arrives between two position frames is stored as a fraction of the
 * position interval. The next position frame interpolates a fix at that fraction, passes it to the
 * context's listener and filter, and appends a waypoint to the caller's StringBuilder. State
 * persists across calls, so frames must be fed in arrival order: marks are dropped until two
 * position frames have set an interval, and interpolation also needs a PVT time within one
 * interval of the new position.
 */
package app.gnss;

import app.misc.DispatchHolder;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import app.waypoint2.MeshStore;
import gpx.Waypoint;

public final class UbxMeasurementDecoder {
    public final DecoderContext context;
    /**
     * Reused scratch record for the latest time-mark fields.
     */
    public final RawSatelliteRecord timeInfo;
    /**
     * Position from the last position frame; a quality above 0 shows that one has been seen.
     */
    public final GeodeticPosition prevPosition;
    public final GeodeticPosition curPosition;
    /**
     * Filled by PVT frames and then reused as the interpolated output fix for every waypoint.
     */
    public final GpsFix navSolution;
    /**
     * Running sum of intervals in timestamp and their count in value, used to smooth scaleDelta.
     */
    public final TimeRecord rateAverager;
    /**
     * Latest interval between consecutive position quality values, possibly replaced by the
     * running mean; each mark offset is divided by it.
     */
    public int scaleDelta;
    // Offsets of the time marks relative to the position interval, at most 10 entries.
    public final double[] history;
    public int historyCount;
    /**
     * Latest accepted mark time minus the previous position's quality.
     */
    public double timeOffset;
    /**
     * Time of the last accepted time mark, used to measure the gap to the next one.
     */
    public double lastTime;
    public boolean shutterOn;
    /**
     * Count of waypoints emitted so far; it names and numbers each waypoint.
     */
    public int adjustCount;
    public final Date dateHolder;
    public final SimpleDateFormat isoFormat;
    /**
     * Count of accepted time marks, printed on every output line.
     */
    public int msgCount;

    public UbxMeasurementDecoder(DecoderContext decoderContext) {
        context = decoderContext;
        timeInfo = new RawSatelliteRecord();
        prevPosition = new GeodeticPosition();
        curPosition = new GeodeticPosition();
        navSolution = new GpsFix();
        TimeRecord timeRecord = new TimeRecord();
        timeRecord.timestamp = 0L;
        timeRecord.value = 0;
        rateAverager = timeRecord;
        scaleDelta = 0;
        history = new double[10];
        historyCount = 0;
        timeOffset = 0.0;
        lastTime = 0.0;
        shutterOn = false;
        adjustCount = 0;
        dateHolder = new Date();
        // Formats waypoint start and end times in the default locale and the formatter's default
        // time zone.
        isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
        msgCount = 0;
    }

    /**
     * Expects a whole frame from its first byte: bytes 2 and 3 are class and id. The buffer is
     * switched to little-endian, and every produced line goes to the context's output stream.
     */
    public final void decode(ByteBuffer byteBuffer, StringBuilder sb) {
        String line;
        ByteOrder order = ByteOrder.LITTLE_ENDIAN;
        byteBuffer.order(order);
        ((Buffer) byteBuffer).position(2);
        byte msgClass = byteBuffer.get();
        byte msgId = byteBuffer.get();
        double[] history = this.history;
        GeodeticPosition previous = this.prevPosition;
        DecoderContext context = this.context;
        // Class 13 with id 3 goes to the time-mark branch at the end; everything else is checked
        // against the position and PVT ids.
        if (msgClass != 13 || msgId != 3) {
            GpsFix fix = this.navSolution;
            if (msgClass == 1 && msgId == 20) {
                // Position message: interpolates the buffered time marks between the previous and current position
                GeodeticPosition current = this.curPosition;
                byteBuffer.order(order);
                ((Buffer) byteBuffer).rewind();
                ((Buffer) byteBuffer).position(6);
                // Fields start at byte 6, past the two sync bytes, class, id and two length bytes;
                // these first four payload bytes are skipped.
                byteBuffer.get();
                byteBuffer.getShort();
                byteBuffer.get();
                // quality is handled as a millisecond time throughout: it is printed divided by
                // 1000 and compared with mark times and the PVT time.
                current.quality = byteBuffer.getInt();
                current.latitudeBase = byteBuffer.getInt();
                current.longitudeBase = byteBuffer.getInt();
                current.altitudeBase = byteBuffer.getInt();
                byteBuffer.getInt();
                current.latitudeFraction = byteBuffer.get();
                current.longitudeFraction = byteBuffer.get();
                current.altitudeFraction = byteBuffer.get();
                byteBuffer.get();
                byteBuffer.getInt();
                byteBuffer.getInt();
                line = String.format(Locale.US, "LLH, %.3f, %d, %.9f %.9f %.4f\n", new Object[]{Double.valueOf(((double) current.quality) / 1000.0d), Integer.valueOf(this.msgCount), Double.valueOf(current.longitude()), Double.valueOf(current.latitude()), Double.valueOf(current.altitude())});
                // Nothing is interpolated or timed until a previous position exists.
                if (previous.quality > 0) {
                    if (this.historyCount > 0) {
                        // Buffered marks are used only if the last PVT time lies within one
                        // interval of this position; otherwise they are discarded.
                        if (Math.abs(fix.timeOfWeek - current.quality) < this.scaleDelta) {
                            for (int i = 0; i < this.historyCount; i++) {
                                this.adjustCount++;
                                fix.modeFlags = 0;
                                // Example: ratio 0.25 with previous altitude 100 m and current 104
                                // m yields 101 m; the other two coordinates are blended the same
                                // way.
                                double ratio = history[i];
                                fix.latitude = previous.longitude() + ((current.longitude() - previous.longitude()) * ratio);
                                fix.longitude = previous.latitude() + ((current.latitude() - previous.latitude()) * ratio);
                                fix.altitude = previous.altitude() + ((current.altitude() - previous.altitude()) * ratio);
                                Date date = fix.date;
                                date.setTime(fix.timestampMs);
                                String previousTime = fix.jsonDateFormat.format(date).toString();
                                // The timestamp is previous.quality plus the current timeOffset,
                                // converted with the context's epoch.
                                fix.timestampMs = NmeaUtil.toUnixMillis(context.epochId, (long) (((double) previous.quality) + this.timeOffset));
                                StringBuilder timeAdjust = new StringBuilder(line);
                                Date date2 = fix.date;
                                date2.setTime(fix.timestampMs);
                                timeAdjust.append(String.format(Locale.US, "TIME ADUST, %s to %s, %d, %.9f, %.9f, %.4f\n", new Object[]{previousTime, fix.jsonDateFormat.format(date2).toString(), Integer.valueOf(this.msgCount), Double.valueOf(fix.latitude), Double.valueOf(fix.longitude), Double.valueOf(fix.altitude)}));
                                line = timeAdjust.toString();
                                fix.diffMode = 1;
                                MeshStore meshStore = context.listener;
                                if (meshStore != null) {
                                    meshStore.adjustPosition(null, fix);
                                }
                                // The 0x80 mode bit is set when the fix already carries the
                                // extended flag, or else when the filter's updateDistance returns
                                // true; the filter is consulted only in that second case.
                                boolean hasExtendedFlag = fix.hasExtendedFlag();
                                DispatchHolder dispatchHolder = context.filter;
                                if (dispatchHolder != null && !hasExtendedFlag) {
                                    hasExtendedFlag = dispatchHolder.updateDistance(fix);
                                }
                                // Without the flag, masking with 0xff leaves modeFlags as it is.
                                fix.modeFlags = (byte) (hasExtendedFlag ? fix.modeFlags | 0x80 : fix.modeFlags & 0xff);
                                Date date3 = this.dateHolder;
                                date3.setTime(fix.timestampMs);
                                String isoTime = this.isoFormat.format(date3);
                                StringBuilder smdAdjust = new StringBuilder(line);
                                Date date4 = fix.date;
                                date4.setTime(fix.timestampMs);
                                smdAdjust.append(String.format(Locale.US, "SMD ADUST, %s, %d, %.9f, %.9f, %.4f\n", new Object[]{fix.jsonDateFormat.format(date4).toString(), Integer.valueOf(this.msgCount), Double.valueOf(fix.latitude), Double.valueOf(fix.longitude), Double.valueOf(fix.altitude)}));
                                line = smdAdjust.toString();
                                // Each waypoint takes adjustCount as its name and number, the ISO
                                // time as both start and end, and a single epoch with zero spread.
                                Waypoint waypoint = new Waypoint();
                                DispatchHolder filter = context.filter;
                                String pointName = Integer.toString(this.adjustCount);
                                int pointNumber = this.adjustCount;
                                waypoint.copyFrom(fix, filter);
                                waypoint.name = pointName;
                                waypoint.pointNumber = pointNumber;
                                waypoint.comment = "Raw-data lat=" + fix.latitude + " lon=" + fix.longitude + " ellipsoidHeight=" + fix.altitude + " Measurement_time_sec=0";
                                waypoint.startTime = isoTime;
                                waypoint.endTime = isoTime;
                                waypoint.epochs = 1;
                                waypoint.epochInterval = 0.0f;
                                waypoint.stddevDistanceMeter = 0.0d;
                                waypoint.stddevHeightMeter = 0.0d;
                                waypoint.antennaHeightNote = 0.0f;
                                waypoint.group = fix.secondsOfDay;
                                waypoint.baseStation = null;
                                sb.append(waypoint.toXml(""));
                            }
                        } else {
                            this.historyCount = 0;
                        }
                        // The buffer is emptied whether or not the marks were used, so each mark
                        // applies to at most one position pair.
                        this.historyCount = 0;
                    }
                    // The interval between the two latest positions feeds both the running mean
                    // and later mark ratios.
                    this.scaleDelta = current.quality - previous.quality;
                    // Falls back to the running average interval when this one is off by more than 5 %
                    TimeRecord timeRecord = this.rateAverager;
                    long total = timeRecord.timestamp + ((long) this.scaleDelta);
                    timeRecord.timestamp = total;
                    int count = timeRecord.value + 1;
                    timeRecord.value = count;
                    double mean = (double) ((int) (total / ((long) count)));
                    // A mean of zero or less skips the check and keeps the raw interval. Example:
                    // intervals 200, 200, 200 then 400 give a sum of 1000 over 4, mean 250;
                    // 400/250 = 1.6 lies outside 0.95 to 1.05, so scaleDelta becomes 250. The new
                    // interval is already in the sum.
                    if (mean > 0.0d) {
                        if (Math.abs(((double) this.scaleDelta) / mean) > 1.05d || Math.abs(((double) this.scaleDelta) / mean) < 0.95d) {
                            TimeRecord timeRecord2 = this.rateAverager;
                            this.scaleDelta = (int) (timeRecord2.timestamp / ((long) timeRecord2.value));
                        }
                    }
                }
                // Copied only after interpolation, which needs both positions; the two objects are
                // distinct, so the copy always runs.
                if (current != previous) {
                    previous.quality = current.quality;
                    previous.latitudeBase = current.latitudeBase;
                    previous.longitudeBase = current.longitudeBase;
                    previous.altitudeBase = current.altitudeBase;
                    previous.latitudeFraction = current.latitudeFraction;
                    previous.longitudeFraction = current.longitudeFraction;
                    previous.altitudeFraction = current.altitudeFraction;
                }
            } else if (msgClass != 1 || msgId != 7) {
                return;
            } else {
                // PVT frames only refresh navSolution and print a line; their timeOfWeek gates the
                // next interpolation.
                fix.parseBinary(byteBuffer, (short) 2);
                line = String.format(Locale.US, "PVT, %.3f, %d, %.9f %.9f %.4f %s\n", new Object[]{Double.valueOf(((double) fix.timeOfWeek) / 1000.0d), Integer.valueOf(this.msgCount), Double.valueOf(fix.latitude), Double.valueOf(fix.longitude), Double.valueOf(fix.altitude), fix.getDatumName()});
            }
        } else if (previous.quality <= 0 || this.scaleDelta <= 0) {
            // A time mark needs a previous position and a positive interval before it can be
            // expressed as a ratio.
            return;
        } else {
            // Time mark message
            RawSatelliteRecord timeMark = this.timeInfo;
            byteBuffer.order(order);
            ((Buffer) byteBuffer).rewind();
            ((Buffer) byteBuffer).position(6);
            byteBuffer.get();
            timeMark.systemId = byteBuffer.get();
            byteBuffer.getShort();
            byteBuffer.getShort();
            byteBuffer.getShort();
            timeMark.svId = byteBuffer.getInt();
            timeMark.snr = byteBuffer.getInt();
            timeMark.azimuth = byteBuffer.getInt();
            timeMark.elevation = byteBuffer.getInt();
            byteBuffer.getInt();
            // systemId acts as a bit set: 4 takes the azimuth/elevation pair as the mark time, 128
            // the svId/snr pair, and neither drops the frame with no output.
            if ((timeMark.systemId & 4) > 0) {
                // The time is the whole field plus the second field divided by 1e6, relative to
                // previous.quality. Example: azimuth 1050, elevation 500000 and previous 1000 give
                // an offset of 50.5.
                this.timeOffset = (((double) timeMark.azimuth) + (((double) timeMark.elevation) / 1000000.0d)) - ((double) previous.quality);
            } else if ((timeMark.systemId & 128) <= 0) {
                return;
            } else {
                this.timeOffset = (((double) timeMark.svId) + (((double) timeMark.snr) / 1000000.0d)) - ((double) previous.quality);
            }
            this.msgCount++;
            // The shutter gap is always measured on the azimuth/elevation time, even when the
            // svId/snr pair set timeOffset.
            double markTime = ((double) timeMark.azimuth) + (((double) timeMark.elevation) / 1000000.0d);
            double interval = markTime - this.lastTime;
            boolean wasOn = this.shutterOn;
            // A mark 800 to 1300 after an ON mark turns the shutter off, a gap over 2000 forces it
            // on, and anything else toggles it. Example: marks at 5000, 6000 and 7000 give ON,
            // OFF, ON, since the first gap from lastTime 0 exceeds 2000.
            this.shutterOn = wasOn && interval > 800.0d && interval < 1300.0d ? false : interval > 2000.0d || this.msgCount == 0 ? true : !wasOn;
            this.lastTime = markTime;
            Object[] args = new Object[3];
            args[0] = Double.valueOf((this.timeOffset + ((double) previous.quality)) / 1000.0d);
            args[1] = Integer.valueOf(this.msgCount);
            args[2] = this.shutterOn ? "ON" : "";
            line = String.format(Locale.US, "TM2, %.3f, %d shutter=%s\n", args);
            // Only ON marks are buffered; an OFF mark discards any marks already buffered.
            if (!this.shutterOn) {
                this.historyCount = 0;
            } else {
                // Bit 16 adds 18000 to the offset before the ratio is taken.
                this.timeOffset -= (timeMark.systemId & 16) > 0 ? -18000.0d : 0.0d;
                // Example: an offset of 50 with scaleDelta 200 stores 0.25.
                history[this.historyCount] = this.timeOffset / ((double) this.scaleDelta);
                int next = this.historyCount + 1;
                this.historyCount = next;
                // Reaching 10 pulls the count back to 9, so later marks overwrite the last slot
                // instead of running past the array.
                if (next == 10) {
                    this.historyCount = 9;
                }
            }
        }
        try {
            // Encoded with the platform default charset; a write failure is only printed.
            if (!line.equals("")) {
                byte[] bytes = line.getBytes();
                context.output.write(bytes, 0, bytes.length);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
