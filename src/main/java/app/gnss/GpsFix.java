/*
 * Keeps the latest GNSS fix, fed from two sources. parseBinary decodes binary navigation messages
 * at byte offsets that initOffsets sets, and subclasses can override those offsets. parseNmea
 * updates the same fields from GGA, RMC, VTG, GSA and MCV sentences. The paths share state: GGA
 * stores hdop and its time, which parseBinary uses to derive vdop and, in strictMode, to accept a
 * binary fix only when both times agree. Each parser returns this when a fix is ready to publish
 * and null otherwise, and fillLocation copies the fix into an ObservableLocation.
 */
package app.gnss;

import android.os.Build;
import android.os.Bundle;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.timing.DataServerConfig;
import app.timing.TimeConverter;
import app.waypoint2.GeoidGrid;
import gpx.Waypoint;

public class GpsFix extends ObservableSource {
    public float accuracy;
    public float bearing;
    public float bearingAccuracy;          // degrees
    public float speed;
    public float pitch;
    public double altitude;
    public double geoidSeparation;
    public int satelliteCount;
    public double latitude;
    public double longitude;
    /**
     * Packed word holding the validity byte in bits 16 to 23, the fix type in bits 8 to 15 and the
     * flags byte in bits 0 to 7. The static helpers read differential (0x02), PPP (0x04), float
     * (0x40) and fixed (0x80) from the low byte.
     */
    public int fixFlags;
    /**
     * Set to -1 when the GGA field is empty.
     */
    public float diffAge;
    public float hdop;
    public float vdop;
    public float pdop;
    public float speedAccuracy;            // m/s
    public boolean hasVelocity;
    public float verticalAccuracy;         // meters
    public long timestampMs;
    public long elapsedNanos;
    public byte modeFlags;
    public byte statusByte;
    public boolean fallbackEnabled;        // accept fixes even without NMEA verification
    public byte diffMode;
    public int secondsOfDay;           // seconds since midnight UTC when the fix became FIXED
    public float roll;                    // roll angle
    public byte extraFlags;
    public boolean wasFixed;
    /**
     * Three-slot ring of raw ground-speed samples, plus the index of the next slot to overwrite.
     */
    public final DataServerConfig speedAverager;
    /**
     * When true, GGA stops setting fix flags and satellite count, and both parsers accept a fix
     * only when the binary and GGA times agree.
     */
    public boolean strictMode;
    public final Date date;
    public final SimpleDateFormat jsonDateFormat;
    public final Calendar utcCalendar;
    public final TimeConverter gpsTimeConverter;
    /**
     * HDOP from the latest GGA with a fix bit set. parseBinary uses it once and then resets it to
     * 0.
     */
    public float hdopSaved;
    public int timeOfWeek;
    /**
     * Time parsed from the last GGA, compared against dayMillis in steps of 10.
     */
    public long nmeaTime;
    /**
     * Milliseconds since UTC midnight from the last binary message that carried a valid time.
     */
    public long dayMillis;
    /**
     * Byte offsets into a binary message. The object must exist before the constructor calls
     * initOffsets.
     */
    public final AttitudeData offsets;
    public SbfDopBlock statusPacket;
    public GnssPositionMessage extPacket;
    public boolean timeValid;

    public GpsFix() {
        bearingAccuracy = 0;
        secondsOfDay = 0;          // 0 = not yet acquired
        pitch = roll = 0;
        extraFlags = 0;
        wasFixed = false;
        hasVelocity = false;
        DataServerConfig averager = new DataServerConfig();
        averager.owner = this;
        averager.samples = new int[3];
        averager.index = 0;
        speedAverager = averager;
        date = new Date();
        offsets = new AttitudeData();
        strictMode = false;
        timeValid = true;
        fallbackEnabled = false;
        diffMode = 0;
        gpsTimeConverter = new TimeConverter(this);
        extPacket = null;
        statusPacket = null;
        jsonDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        utcCalendar = Calendar.getInstance();
        // Binary date fields and the seconds of day are computed in UTC, whatever the device time
        // zone.
        utcCalendar.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        // Runs last, after offsets is created, so an override fills the same object. A subclass
        // override runs before that subclass's own field initializers.
        initOffsets();
    }

    /**
     * The type-4 lengths 4001 and 4007 reach the two message-id-4 branches of parseBinary. Block
     * 4001 carries DOP values, and any other block goes to GnssPositionMessage.
     */
    public static boolean isFixMessage(FrameHeader header)
    {
        return header.type == 2 && header.lengthLow == 1 && header.lengthHigh == 7 ||
                header.type == 2 && header.lengthLow == 1 && header.lengthHigh == 4 ||
                header.type == 4 && header.getLength() == 4007 ||
                header.type == 4 && header.getLength() == 4001;
    }

    /**
     * The differential bit 0x02 overrides the type name with "dgps", and fix types above 5 give an
     * empty string. For example, 0x0302 is type 3 with that bit set, so the result is "dgps".
     */
    public final String getFixType() {
        String type = "none";
        switch((fixFlags >> 8) & 0xFF) {
            case 5:
            case 0:
            case 1:
                type = "none";
                break;
            case 2:
                type = "2d";
                break;
            case 3:
            case 4:
                type = "3d";
                break;
            default:
                type = "";
        }
        if ((fixFlags & 2) > 0) {
            type = "dgps";
        }
        return type;
    }

    /**
     * Picks one label by priority: PPP, then FLOAT, then FIXED, then DGNSS when the differential
     * bit is set and the type is 1 to 4, else the plain type. For example, 0x0202 gives "DGNSS",
     * but 0x0502 gives "Time only". Types 6 and above give an empty string.
     */
    public static String fixTypeName(int fixFlags) {
        boolean floating = (fixFlags & 0x40) > 0;
        boolean fixed = (fixFlags & 0x80) > 0;
        int ppp = fixFlags & 4;
        boolean diff = (fixFlags & 2) > 0;
        int type = (fixFlags >> 8) & 0xFF;
        String str = "";
        if (ppp != 0) {
            return "PPP";
        }
        else if (floating) {
            return "FLOAT";
        }
        else if (fixed) {
            return "FIXED";
        }
        else if (!diff || type < 1 || type > 4 || type == 5) {
            switch(type) {
                case 1:
                    return "DR";
                case 2:
                    return "2D";
                case 3:
                    return "3D";
                case 4:
                    return "3DR";
                case 5:
                    return "Time only";
                case 6:
                default:
                    return str;
                case 0:
                    return "No Fix";
            }
        }
        else {
            return "DGNSS";
        }
    }

    /**
     * Appends every set qualifier to the type name instead of picking one. For example, 0x0382
     * gives "3D DGNSS FIXED". An unknown type leaves a leading space, as in " FLOAT".
     */
    public static String describeFix(int fixFlags) {
        boolean floating = (fixFlags & 0x40) > 0;
        boolean fixed = (fixFlags & 0x80) > 0;
        int ppp = fixFlags & 4;
        boolean diff = (fixFlags & 2) > 0;
        int type = (fixFlags >> 8) & 0xFF;
        String desc = "";
        switch(type) {
            case 1:
                desc = "DR";
                break;
            case 2:
                desc = "2D";
                break;
            case 3:
                desc = "3D";
                break;
            case 4:
                desc = "3DR";
                break;
            case 5:
                desc = "Time only";
                break;
            case 0:
                desc = "No Fix";
        }
        if (diff && (type >= 1 && type <= 4) && type != 5) {
            desc = desc + " DGNSS";
        }
        if (floating) {
            desc = desc + " FLOAT";
        }
        if (fixed) {
            desc = desc + " FIXED";
        }
        if (ppp != 0) {
            desc = desc + " PPP";
        }
        return desc;
    }

    /**
     * A null, empty or unparsable field yields 0.0, so a missing NMEA field reads as zero instead
     * of throwing.
     */
    public static double parseDoubleOrZero(String value)
    {
        try {
            if (value == null || value.equals("")) {
                return 0.0;
            }
            else {
                return Double.parseDouble(value);
            }
        }
        catch(Exception ex) {
            return 0.0;
        }
    }

    /**
     * These are absolute byte positions for the indexed reads in parseBinary; bytes 82, 84 and 85
     * are read there directly instead. An override can move any field, and a negative numSv makes
     * parseBinary skip the satellite count.
     */
    public void initOffsets() {
        offsets.itow = 6;         // iTOW
        offsets.year = 10;        // year
        offsets.month = 12;        // month
        offsets.day = 13;        // day
        offsets.hour = 14;        // hour
        offsets.minute = 15;        // minute
        offsets.second = 16;        // second
        offsets.validFlags = 17;        // validDate, validTime, fullyResolved
        offsets.nanos = 22;        // nanoseconds
        offsets.fixType = 26;        // fixType
        offsets.flags = 27;        // flags
        offsets.numSv = 29;        // numSV
        offsets.lon = 30;        // lon
        offsets.lat = 34;        // lat
        offsets.height = 38;        // height (ellipsoid)
        offsets.heightMsl = 42;        // hMSL
        offsets.hAcc = 46;        // hAcc
        offsets.vAcc = 50;        // vAcc
        offsets.groundSpeed = 66;        // gSpeed
        offsets.speedAcc = 74;        // sAcc
        offsets.headingAcc = 78;        // heading accuracy
        offsets.headingMotion = 70;        // headMot
    }

    /**
     * Records UTC seconds of day only on the change from not FIXED to FIXED, since wasFixed holds
     * the previous state. For example, 01:02:03 UTC gives 3723. Later FIXED updates leave the
     * value unchanged.
     */
    public final void updateSecondsOfDay() {
        boolean isFixed = (fixFlags & 0x80) > 0;
        if (!wasFixed && isFixed) {
            Calendar c = utcCalendar;
            c.clear();
            c.setTimeInMillis(timestampMs);
            secondsOfDay = c.get(Calendar.HOUR_OF_DAY) * 3600 +
                    c.get(Calendar.MINUTE) * 60 +
                    c.get(Calendar.SECOND);
        }
        wasFixed = isFixed;
    }

    /**
     * For message id 4, the block id is a short at byte 4. Block 4001 only refreshes the three DOP
     * values and returns null; any other block goes to GnssPositionMessage and returns this. Other
     * ids are read with absolute gets, so the buffer position is irrelevant, but the caller must
     * already have set the byte order.
     */
    public final synchronized GpsFix parseBinary(ByteBuffer buf, short msgId) {
        if (buf != null) {
            if (msgId == 4) {
                buf.position(4);
                if (buf.getShort() == 4001) {
                    if (statusPacket == null) {
                        statusPacket = new SbfDopBlock();
                    }

                    statusPacket.readFrom(buf);
                    hdop = statusPacket.axisY;
                    vdop = statusPacket.axisZ;
                    pdop = statusPacket.axisX;
                    return null;
                }
                else {
                    if (extPacket == null) {
                        extPacket = new GnssPositionMessage();
                    }

                    extPacket.readFrom(buf);
                    extPacket.applyTo(this);
                    timeValid = true;
                    updateSecondsOfDay();
                    return this;
                }
            }

            if (offsets.numSv > -1) {
                satelliteCount = buf.get(offsets.numSv) & 0xFF;
            }

            timeOfWeek = buf.getInt(offsets.itow);
            // Packs the validity, fix type and flags bytes; for example, 0x07, 3 and 0x01 give
            // 0x070301.
            fixFlags = (buf.get(offsets.validFlags) & 0xFF) << 8;
            fixFlags = (fixFlags | buf.get(offsets.fixType) & 0xFF) << 8;
            fixFlags |= buf.get(offsets.flags) & 0xFF;
            // Stored in hundredths, so 250 gives 2.5.
            pdop = (float)buf.getShort(82) / 100.0f;
            // Derives VDOP from the GGA HDOP as sqrt(pdop² − hdop²), so pdop 2.5 with hdop 1.5
            // gives 2.0. Without a fresh hdop, or when pdop is not larger, VDOP is 0.
            if (hdopSaved > 0.0f && pdop > hdopSaved) {
                vdop = (float)Math.sqrt(pdop * pdop - hdopSaved * hdopSaved);
            } else {
                vdop = 0.0f;
            }

            hdopSaved = 0.0f;
            modeFlags = (byte)(buf.get(84) & 0xFF);
            statusByte = (byte)(buf.get(85) & 0xFF);
            // Bit 18 is bit 2 of the validity byte. Without it, the wall clock supplies
            // timestampMs and the message is accepted.
            if ((fixFlags & 262144) > 0) {
                byte hour = buf.get(offsets.hour);
                byte min = buf.get(offsets.minute);
                byte sec = buf.get(offsets.second);
                utcCalendar.clear();
                utcCalendar.set(buf.getShort(offsets.year), buf.get(offsets.month) - 1, buf.get(offsets.day), hour, min, sec);
                // Nanoseconds are added as whole milliseconds.
                timestampMs = utcCalendar.getTimeInMillis() + (long)buf.getInt(offsets.nanos) / 1000000L;
                elapsedNanos = gpsTimeConverter.toElapsedNanos(timestampMs);
                String.format("%.3f %.3f", (double)elapsedNanos / 1.0E9, (double)timeOfWeek / 1000.0);
                dayMillis = (long)hour * 3600000L + (long)min * 60000L + (long)sec * 1000L + (long)buf.getInt(offsets.nanos) / 1000000L;
                // In strictMode, dayMillis rounded to 10 must match the GGA time truncated to 10.
                // For example, dayMillis 3723996 gives 372400, which matches a GGA time of
                // 3724000.
                timeValid = !strictMode || (long)(nmeaTime / 10L) == (dayMillis + 5L) / 10L;
                // Without bit 0 of the flags byte the fix is dropped by zeroing fixFlags, yet the
                // method still returns this when the time is valid.
                if ((fixFlags & 1) > 0) {
                    accuracy = (float)buf.getInt(offsets.hAcc) / 1000.0f;
                    verticalAccuracy = (float)buf.getInt(offsets.vAcc) / 1000.0f;
                    hasVelocity = true;
                    speedAccuracy = (long)buf.getInt(offsets.speedAcc) / 1000.0f;
                    // Latitude and longitude are scaled by 1e-7, and heights and accuracies by
                    // 1e-3.
                    latitude = (double)buf.getInt(offsets.lat) / 1.0E7;
                    longitude = (double)buf.getInt(offsets.lon) / 1.0E7;
                    geoidSeparation = (double)buf.getInt(offsets.heightMsl) / 1000.0;
                    altitude = (double)buf.getInt(offsets.height) / 1000.0;
                    // ground speed averaged over the last three samples
                    DataServerConfig avg = speedAverager;
                    int groundSpeed = buf.getInt(offsets.groundSpeed);
                    int[] samples = (int[]) avg.samples;
                    samples[avg.index] = groundSpeed;
                    int sum = samples[0];

                    for(int n = 1; n < 3; ++n) {
                        sum += samples[n];
                    }

                    ++avg.index;
                    if (avg.index == 3) {
                        avg.index = 0;
                    }

                    // Integer division happens before scaling, and unfilled slots count as zero,
                    // so the first two results after construction run low. For example, samples
                    // 900, 1200 and 1500 give 1200 and then 1.2.
                    speed = (float)(sum / 3) / 1000.0f;
                    bearing = (float)buf.getInt(offsets.headingMotion) / 1.0E5f;
                    bearingAccuracy = (long)buf.getInt(offsets.headingAcc) / 1.0E5f;
                }
                else {
                    fixFlags = 0;
                }
            }
            else {
                timeValid = true;
                timestampMs = System.currentTimeMillis();
            }
            if (timeValid) return this;
        }
        return null;
    }

    /**
     * Dropping the first three characters of fields[0] leaves the sentence type, so "$GNGGA" and
     * "$GPGGA" both give "GGA". Only GGA can return this; other types just update fields. Any
     * exception, such as a sentence with too few fields, gives null.
     */
    public final synchronized GpsFix parseNmea(String sentence) {
        try {
            String[] fields = sentence.split(",");
            String sentenceId = fields[0].substring(3);
            if (sentenceId.equals("GGA")) {
                // In strictMode, a GGA is ignored until a binary message has set validity bit 18.
                if (strictMode && (fixFlags & 262144) == 0) {
                    return null;
                }
                nmeaTime = NmeaUtil.parseTime(fields[1]);
                latitude = NmeaUtil.parseCoordinate(fields[2], fields[3]);
                longitude = NmeaUtil.parseCoordinate(fields[4], fields[5]);

                if (!strictMode) {
                    fixFlags |= NmeaUtil.toSystemType(fields[6], fallbackEnabled);
                }
                if (fields[13].equals(""))
                    diffAge = -1.0F;
                else {
                    diffAge = (float)parseDoubleOrZero(fields[13]);
                }
                if ((fixFlags & 1) > 0) {
                    geoidSeparation = parseDoubleOrZero(fields[9]);
                    // altitude is field 9 plus field 11, while geoidSeparation keeps field 9
                    // alone; fillLocation reports their difference.
                    altitude = geoidSeparation + parseDoubleOrZero(fields[11]);
                    if (!strictMode) {
                        int count = 0;
                        try {
                            if (fields[7] != null && !fields[7].equals("")) {
                                count = Integer.parseInt(fields[7]);
                            }
                        } catch(Exception ex) {}

                        satelliteCount = count;
                    }
                    hdop = (float)parseDoubleOrZero(fields[8]);
                    hdopSaved = hdop;
                }
                // Publishes in strictMode, before any binary accuracy has arrived (accuracy 0), or
                // with fallback. Outside strictMode, timeValid is always true here.
                if (strictMode || accuracy == 0.0F || fallbackEnabled) {
                    timeValid = !strictMode || ((long)(dayMillis + 5L) / 10L == (long)(nmeaTime / 10L));
                    if (timeValid || fallbackEnabled) {
                        if (timeValid) {
                            updateSecondsOfDay();
                        }
                        return this;
                    }
                }
            }
            else if (sentenceId.equals("RMC")) {
                // Keeps the calendar's current value unless the status field is "A".
                timestampMs = utcCalendar.getTimeInMillis();
                if (fields[2].equals("A")) {
                    latitude = NmeaUtil.parseCoordinate(fields[3], fields[4]);
                    longitude = NmeaUtil.parseCoordinate(fields[5], fields[6]);
                    speed = (float)(parseDoubleOrZero(fields[7]) * 0.51444444);
                    // Bearing accuracy is 180 below 1 m/s and 180 / (20 · speed) above it, so 4.5
                    // m/s gives 2.0 degrees.
                    if (speed < 1.0) {
                        bearingAccuracy = 180.0F;
                    }
                    else {
                        bearingAccuracy = 180.0F / (20.0F * speed);
                    }
                    timestampMs = NmeaUtil.parseDateTime(utcCalendar, fields[9], fields[1]);
                    elapsedNanos = gpsTimeConverter.toElapsedNanos(timestampMs);
                }
            }
            else if (sentenceId.equals("VTG")) {
                // With more than 10 fields and field 9 equal to "N", speed and bearing are zeroed.
                // Otherwise km/h in field 7 is preferred (36 km/h gives 10 m/s), then knots in
                // field 5.
                if (fields.length > 10 && fields[9].equals("N")) {
                    speed = 0.0F;
                    bearing = 0.0F;
                }
                else {
                    bearing = (float)parseDoubleOrZero(fields[1]);
                    if (fields[8].equals("K")) {
                        speed = (float)((parseDoubleOrZero(fields[7]) / 3.6));
                    }
                    else if (fields[6].equals("N")) {
                        speed = (float)(parseDoubleOrZero(fields[5]) * 0.51444444);
                    }
                }
            }
            else if (sentenceId.equals("GSA")) {
                pdop = (float)parseDoubleOrZero(fields[15]);
                hdop = (float)parseDoubleOrZero(fields[16]);
                // The last DOP field carries the '*' checksum, which is split off before parsing.
                vdop = (float)parseDoubleOrZero(fields[17].split("\\*")[0]);
            }
            else if (sentenceId.equals("MCV")) {
                double accVel = parseDoubleOrZero(fields[1]);
                // Field 1 plus 0.05 becomes horizontal accuracy, and 1.5 times that becomes
                // vertical accuracy; for example, 1.0 gives 1.05 and 1.575.
                accuracy = (float)(accVel + 0.05);
                verticalAccuracy = accuracy * 1.5f;
                hasVelocity = true;
            }
        }
        catch(Exception ex) {
            ex.getMessage();
        }
        return null;
    }

    /**
     * Position, time and all other values stay as they are.
     */
    public final void reset() {
        fixFlags = 0;
        hasVelocity = false;
        speedAccuracy = 0.0f;
    }

    /**
     * Copies the published fix values. roll, pitch, strictMode, timeValid, wasFixed, nmeaTime,
     * dayMillis, hdopSaved and timeOfWeek are left unchanged.
     */
    public final void copyFrom(GpsFix other)
    {
        if (other == this) return;
        timestampMs = other.timestampMs;
        elapsedNanos = other.elapsedNanos;
        accuracy = other.accuracy;
        verticalAccuracy = other.verticalAccuracy;
        speedAccuracy = other.speedAccuracy;
        latitude = other.latitude;
        longitude = other.longitude;
        geoidSeparation = other.geoidSeparation;
        altitude = other.altitude;
        speed = other.speed;
        bearing = other.bearing;
        bearingAccuracy = other.bearingAccuracy;
        fixFlags = other.fixFlags;
        satelliteCount = other.satelliteCount;
        hdop = other.hdop;
        vdop = other.vdop;
        pdop = other.pdop;
        modeFlags = other.modeFlags;
        diffAge = other.diffAge;
        statusByte = other.statusByte;
        secondsOfDay = other.secondsOfDay;
        hasVelocity = other.hasVelocity;
        diffMode = other.diffMode;
        fallbackEnabled = other.fallbackEnabled;
        extraFlags = other.extraFlags;
    }

    /**
     * location.reset() runs first so no stale values survive. setMock needs API 31 and the three
     * accuracy setters need API 26. The existing extras bundle is cleared and reused, or a new one
     * is created. Bit 0 of flags adds roll and pitch.
     */
    public final void fillLocation(ObservableLocation location, int flags)
    {
        location.reset();
        location.setProvider("gps");
        location.setTime(timestampMs);
        location.setElapsedRealtimeNanos(elapsedNanos);
        if (Build.VERSION.SDK_INT >= 31) {
            location.setMock(true);
        }
        if (Build.VERSION.SDK_INT >= 26) {
            location.setVerticalAccuracyMeters(verticalAccuracy);
            location.setSpeedAccuracyMetersPerSecond(speedAccuracy);
            location.setBearingAccuracyDegrees(bearingAccuracy);
        }
        location.setAccuracy(accuracy);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(altitude);
        location.setSpeed(speed);
        location.setBearing(bearing);
        Bundle current = location.getExtras();
        Bundle extras = current;
        if (current == null) {
            extras = new Bundle();
        }
        extras.clear();
        extras.putByte("Fix mode", (byte)NmeaUtil.classifyFix(fixFlags));
        if ((flags & 1) > 0) {
            extras.putFloat("Roll", roll);
            extras.putFloat("Pitch", pitch);
            String.format("Roll=%.2f Pitch=%.2f", roll, pitch);
        }
        extras.putDouble("geoidHeight", altitude - geoidSeparation);
        location.setExtras(extras);
    }

    /**
     * Returns 4 only when the FIXED bit 0x80 is set, otherwise 3 whatever the fix type.
     */
    public final int getDimensions()
    {
        int dimensions = 3;
        if ((fixFlags & 0x80) > 0)
            return 4;
        return dimensions;
    }

    /**
     * Bits 5 and 6 of modeFlags choose the datum name. 1 gives "The current", 2 gives a name
     * chosen by GeoidGrid.geoidVersion, and 3 gives Waypoint.datumName(). A value of 0 falls
     * through to diffMode with the same 2 and 3 mapping, but only for a FLOAT or FIXED solution.
     */
    public final String getDatumName() {
        String datum = "The current";
        if (modeFlags != 0) {
            switch(modeFlags >> 5 & 3) {
                case 0:
                default:
                    break;
                case 1:
                    return datum;
                case 2:
                    return GeoidGrid.geoidVersion >= 240 ? "JGD2024_B" : "JGD2011_B";
                case 3:
                    return Waypoint.datumName();
            }
        }
        if (hasCarrierFix()) {
            switch(diffMode) {
                case 2:
                    return GeoidGrid.geoidVersion >= 240 ? "JGD2024_B" : "JGD2011_B";
                case 3:
                    return Waypoint.datumName();
            }
        }
        return datum;
    }

    /**
     * Needs fix type 2 to 4; a position of exactly 0, 0 counts as none.
     */
    public final boolean hasPosition() {
        int type = (fixFlags >> 8) & 0xFF;
        return (type >= 2 && type <= 4) && (latitude != 0 || longitude != 0);
    }

    public final boolean hasCarrierFix() {
        return (fixFlags & 0x40) > 0 || (fixFlags & 0x80) > 0;
    }

    /**
     * Tests bit 7 of modeFlags; sign extension of the byte keeps that bit set after the shift.
     */
    public final boolean hasExtendedFlag() {
        return ((modeFlags >> 5) & 4) != 0;
    }
}
