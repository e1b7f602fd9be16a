/*
 * Averages a run of position fixes into one surveyed point and appends it as a waypoint to the
 * session GPX file named by WaypointSettings. The constructor sizes the history buffer and epoch
 * limit from the fix rate and averaging seconds, then loads or resets the session log. Fixes
 * arrive through addSample, either live or from processNmeaFile replaying a recorded NMEA file,
 * and filling the buffer computes means and spreads. flushRecord writes the waypoint only once
 * finished is also set: by an accepted reference position, an SBAS signal in the satellite data, a
 * filling fix whose hasCarrierFix is false, or the epoch limit.
 */
package app.bt;

import android.content.Context;
import android.location.Location;

import app.gnss.FrameHeader;
import app.gnss.GeoPosition;
import app.gnss.GpsFix;
import app.gnss.MeasurementSet;
import app.gnss.NmeaParser;
import app.gnss.NmeaUtil;
import app.misc.DispatchHolder;
import app.tiles.NumberParser;
import app.waypoint2.CoordinateConfig;
import app.waypoint2.WaypointSettings;
import gpx.GpxDocument;
import gpx.Waypoint;
import app.upload.FileEvents;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

// Handles GPS/GNSS logging from live data and NMEA files
public final class GpsLogger {
    public final WaypointSettings settings; // survey settings
    public boolean isRealtime = false; // realtime logging flag
    public final Context context;
    /**
     * Fix interval in seconds, e.g. fixRate 200 ms gives 0.2; used as the waypoint epoch interval
     * outside realtime mode.
     */
    public final float epochPeriod; // epoch time interval
    /**
     * Counts stored fixes; once the history is full it keeps counting later fixes toward
     * epochLimit.
     */
    public int epochCount; // total epoch count
    public final int sampleRate; // minimum elevation
    public final float heightOffset; // antenna height meter
    /**
     * Zero ends logging at the first fix after the history fills.
     */
    public int epochLimit; // epoch count limit
    public int historySize; // calculation count
    /**
     * After updateStats, x is the latitude spread in degrees, y the horizontal spread in metres
     * and z the height spread, each an RMS deviation from the mean.
     */
    public final Point3 sums = new Point3(); // stats summary: x=lat, y=lon, z=alt
    public final Point3[] history; // data history point
    public String timeText = ""; // date and time of epoch
    public double sumLat; // sum data for calculating means
    public double sumLon;
    public double sumHeight;
    public double sumRange;
    public GeoPosition lastRef = null; // ref position
    public boolean finished = true; // epoch time period is expired
    public boolean hasData = false; // averaged data is ready
    /**
     * Set by flushRecord from the write result; addSample copies it into processed, after which
     * further fixes are ignored.
     */
    public boolean saved = false; // is current record saved (and not changed)
    public boolean valid = true; // base position check (base and rover one position)
    public long lastEpochMs = 0L; // first epoch time in milliseconds
    public boolean processed = false; // is record processed for current wpt
    public MeasurementSet solution = null; // satellite environment information
    public final GpsFix sample = new GpsFix(); // avg data
    public final GpxDocument log = new GpxDocument(); // log data
    private boolean loadFailed = false; // existing session file could not be loaded
    public NmeaParser parser = null; // NMEA parser
    public String siteId = "";
    public String siteName = "";
    public final Date epochDate = new Date();
    /**
     * Uses the device's default time zone, so timestamps built in UTC by processNmeaFile appear as
     * local time.
     */
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());

    // constructors
    public GpsLogger(Context context, int fixRate, int minEle, boolean hasAnt1, float antHeight) {
        this.settings = new WaypointSettings(null);
        this.sampleRate = minEle; // minimum elevation
        this.heightOffset = antHeight; // initialize antenna height
        // Settings must be loaded before interval and avgSec are read below.
        this.settings.load(context); // load setting
        this.sumLat = this.sumLon = this.sumRange = this.sumHeight = 0.0; // reset epoch timer and sum values
        this.epochCount = 0;
        this.epochLimit = 0;
        this.timeText = ""; // clear survey start time
        this.finished = false; // start capturing data
        this.hasData = false; // clear last capture flag
        this.saved = false; // clear last saved flag
        this.processed = false; // clear last process flag
        this.siteId = this.siteName = ""; // clear last satellite environment
        this.context = context;
        // Interval value 1 selects realtime mode, where addSample stores at most one fix per
        // second counted from the first.
        if (this.settings.interval == 1) {
            this.isRealtime = true;
        } else {
            this.isRealtime = false; // logger set realtime flag
        }
        // Outside realtime mode the count is fixes per second times seconds, e.g. fixRate 200 ms
        // and avgSec 10 give 5 * 10 = 50; in realtime mode it is avgSec, one fix per second.
        this.historySize = this.isRealtime ? this.settings.avgSec : (int) (1000f / fixRate * this.settings.avgSec); // logger set count
        this.epochPeriod = fixRate / 1000f; // logger set interval time
        // Allows five seconds past the averaging time, e.g. 1000 / 200 * (10 + 5) = 75 fixes, or
        // avgSec + 5 in realtime mode.
        this.epochLimit = (int) (1000.0 / fixRate * (this.settings.avgSec + 5));
        if (this.isRealtime) {
            this.epochLimit = this.settings.avgSec + 5; // logger set limit
        }
        if (hasAnt1) {
            this.epochLimit = 0; // limit disable flag
        }
        // Truncation gives 0 when avgSec is 0 or one fix interval exceeds the averaging time, e.g.
        // fixRate 2000 with avgSec 1 gives (int) 0.5 = 0.
        if (this.historySize == 0) {
            this.historySize = 1; // min point
        }
        this.history = new Point3[this.historySize]; // initialize history buffer
        for (int i = 0; i < this.historySize; ++i) {
            history[i] = new Point3(); // initialize array
        }
        // flushRecord rebuilds this same path, so records are written back to the file read here.
        String path = WaypointSettings.buildGpxFileName(this.context, this.settings.session);
        File file = new File(path);
        // An existing session file is appended to; a load failure keeps the file from being
        // overwritten.
        if (file.exists()) {
            try {
                this.log.load(file.getPath(), false);
            } catch (Exception e) {
                this.loadFailed = true;
            }
        } else {
            this.log.clear();
            this.log.survey = this.settings;
            this.settings.waypoints = this.log;
        }
        String waypointName = this.settings.waypointName;
    }

    /**
     * Creates the MeasurementSet that processBuffer parses into; the first constructor leaves
     * solution null.
     */
    public GpsLogger(Context context, ReceiverSettings recvSettings) {
        this(context, recvSettings.measureRate, recvSettings.ubxMinElevation, recvSettings.receiverState.hasAntenna, recvSettings.antennaHeight);
        this.solution = new MeasurementSet();
        this.solution.includeUnused = true;
    }

    // process NMEA file
    public static int processNmeaFile(Context context, File file, long startTime, long endTime) throws IOException {
        String envText;
        String[] dateParts;
        long dayStart;
        String[] fields;
        String modeText;
        boolean loop = false, isDone = false;
        int fixRate, result = -1;
        GpsLogger logger = null;
        GpsFix status = new GpsFix();
        status.fallbackEnabled = true;
        GeoPosition ref = new GeoPosition();
        double[] vec = new double[3];
        WaypointSettings settings = new WaypointSettings(null);
        settings.load(context);
        BufferedReader reader = new BufferedReader(new FileReader(file));
        Calendar cal = Calendar.getInstance();
        // A cleared calendar in GMT makes dayStart below midnight UTC of the date taken from the
        // file name.
        cal.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        cal.clear();
        dateParts = NumberParser.splitOn(45, NumberParser.splitOn(95, file.getName())[0]); // parse date from filename
        if (dateParts.length >= 3) {
            // Calendar months count from zero, hence the minus one.
            cal.set(NumberParser.parseInt(dateParts[0]), NumberParser.parseInt(dateParts[1]) - 1, NumberParser.parseInt(dateParts[2]), 0, 0, 0); // set day
            dayStart = cal.getTimeInMillis(); // start of day in milliseconds
            String line = reader.readLine();
            // Reading stops at end of file, at the first empty line, or once addSample returns
            // anything but -1.
            while (!isDone && line != null && !line.equals("")) {
                fields = NumberParser.splitOn(44, line); // split line into fields
                // Each BIZ_F line starts a new logger from the fix rate and minimum elevation in
                // fields 5 and 6, discarding any fixes held by the previous one.
                if (line.indexOf("$GNTXT") >= 0 && line.indexOf("BIZ_F") > 0) {
                    fixRate = NumberParser.parseInt(fields[5]);
                    int minElevation = NumberParser.parseInt(fields[6]);
                    envText = NumberParser.splitOn(42, fields[7])[0];
                    logger = new GpsLogger(context, fixRate, minElevation, false, 0.0f); // initialize
                } else if (logger != null && loop == true && line.indexOf("$GNTXT") >= 0 && line.indexOf("BIZ_S") > 0) {
                    logger.siteId = fields[5]; // base id
                    logger.siteName = fields[6]; // base name
                    status.satelliteCount = NumberParser.parseInt(fields[7]);
                    status.pdop = NumberParser.parseFloat(fields[8]);
                    // Derived from the PDOP just read and whatever HDOP the reused status holds,
                    // e.g. 2.5 and 1.5 give sqrt(6.25 - 2.25) = 2; an HDOP above the PDOP gives
                    // NaN.
                    status.vdop = (float) Math.sqrt(status.pdop * status.pdop - status.hdop * status.hdop);
                    modeText = fields[9]; // mode flags
                    try {
                        status.modeFlags = modeText != "" ? Byte.parseByte(modeText, 10) : 0;
                    } catch (Exception ex) {
                        status.modeFlags = 0;
                    }
                    status.accuracy = NumberParser.parseFloat(fields[10]);
                    status.verticalAccuracy = NumberParser.parseFloat(NumberParser.splitOn(42, fields[11])[0]);
                } else if (logger != null && line.indexOf("GGA") > 0) {
                    // parseTime gives the time of day that is compared with the window and then
                    // added to dayStart.
                    long time = NmeaUtil.parseTime(fields[1]); // parse time
                    // add epoch
                    if (time >= startTime && time < endTime) {
                        loop = true;
                        // The single status object is reused for every line, so values set from a
                        // BIZ_S line stay on it for later fixes unless parseNmea replaces them.
                        status.fixFlags = NmeaUtil.toSystemType(fields[6], false);
                        status.dayMillis = time;
                        status.timestampMs = time + dayStart;
                        status.parseNmea(line);
                        result = logger.addSample(status);
                        // Any result but -1 ends the replay, including 1 from a rejected fix.
                        isDone = result != -1;
                    }
                } else if (logger != null && loop == true && fields[0].indexOf("REFPOS") > 0) {
                    vec[0] = NumberParser.parseDouble(fields[2]); // X
                    vec[1] = NumberParser.parseDouble(fields[3]); // Y
                    vec[2] = NumberParser.parseDouble(NumberParser.splitOn(42, fields[4])[0]); // Z

                    ref.ecefCoords[0] = vec[0];
                    ref.ecefCoords[1] = vec[1];
                    ref.ecefCoords[2] = vec[2];
                    ref.computeGeodetic(0.0);
                    ref.received = true;
                    ref.previousEcef[0] = ref.ecefCoords[0];
                    ref.previousEcef[1] = ref.ecefCoords[1];
                    ref.previousEcef[2] = ref.ecefCoords[2];

                    // The same GeoPosition is passed for every REFPOS line; only the first one
                    // while the record is unfinished becomes the base.
                    logger.onReference(ref);
                }
                line = reader.readLine();
            }
            reader.close();
            return result;
        }
        return 3;
    }

    /**
     * Sums, over every history point, squared differences from the mean in sample, then turns each
     * sum into an RMS deviation. It adds onto the current sums, which start at zero because
     * addSample calls it once per logger. E.g. heights 10.0 and 10.2 around a mean of 10.1 give
     * (0.01 + 0.01) / 2 = 0.01 and a spread of 0.1.
     */
    public final void updateStats(GpsFix sample) {
        double dx, dy, dz;
        int i;
        for (i = 0; i < this.historySize; ++i) {
            dx = sample.longitude - history[i].y;
            this.sums.y += dx * dx;
            dy = sample.latitude - history[i].x;
            this.sums.x += dy * dy;
            dz = sample.altitude - history[i].z;
            this.sums.z += dz * dz;
        }

        // standard deviation
        this.sums.y = Math.sqrt(this.sums.y / this.historySize);
        this.sums.x = Math.sqrt(this.sums.x / this.historySize);
        Math.sqrt(this.sums.z / this.historySize);

        // Truncated toward zero to four decimals, e.g. 0.123456 becomes 0.1234.
        this.sums.z = (long) (Math.sqrt(this.sums.z / historySize) * 10000.0) / 10000.0;

        float[] results = new float[1];
        // Measures the ground distance from the mean point to a point offset by the latitude and
        // longitude spreads, giving the horizontal spread in metres.
        Location.distanceBetween(sample.latitude, sample.longitude, sample.latitude + this.sums.x, sample.longitude + this.sums.y, results);
        this.sums.y = (long) (results[0] * 10000.0F) / 10000.0;
    }

    // adds an epoch entry
    public final int addSample(GpsFix sample) {
        if (!this.processed) {
            try {
                int epochCount = this.epochCount;
                if (epochCount == 0) {
                    epochDate.setTime(sample.timestampMs);
                    this.timeText = this.timeFormat.format(epochDate);
                    this.lastEpochMs = sample.timestampMs;
                } else {
                    if (this.isRealtime) { // if time did not expire
                        // In realtime mode the nth stored fix needs a timestamp at least n seconds
                        // after the first, e.g. with 3 stored the next must come 3000 ms or more
                        // after it; earlier ones are dropped.
                        if (sample.timestampMs - this.lastEpochMs < epochCount * 1000) {
                            return -1;
                        }
                    }
                }
                String.format("epochs:%d history.length:%d", this.epochCount, this.history.length);

                boolean flush = true;
                // Once the history is full, later fixes are only counted, not averaged; reaching
                // epochLimit marks the record finished and flushes it.
                if (this.epochCount >= this.history.length) { // history is full
                    this.epochCount++;
                    if (this.epochCount >= this.epochLimit) {
                        this.finished = true; // epoch limit reached
                    } else {
                        flush = false;
                    }
                } else {
                    // With fixCheck on, a fix whose fixFlags lacks bit 0x80 is dropped and not
                    // counted.
                    if (this.settings.fixCheck && (sample.fixFlags & 0x80) <= 0) {
                        return 1;
                    }
                    this.sumLat += this.history[this.epochCount].y = sample.longitude;
                    this.sumLon += this.history[this.epochCount].x = sample.latitude;
                    this.sumHeight += this.history[this.epochCount].z = sample.altitude;
                    this.sumRange += sample.geoidSeparation;
                    this.epochCount++;
                    if (this.epochCount == this.historySize) {
                        // The last fix supplies the non-averaged fields; means then replace
                        // position and height, truncated to 9 decimals for latitude and longitude
                        // and 3 for height and geoid separation, e.g. 35.1234567891 becomes
                        // 35.123456789.
                        this.sample.copyFrom(sample);
                        this.sample.longitude = (long) (this.sumLat / this.epochCount * 1000000000d) / 1000000000d;
                        this.sample.latitude = (long) (this.sumLon / this.epochCount * 1000000000d) / 1000000000d;
                        this.sample.geoidSeparation = (long) (this.sumRange / this.epochCount * 1000d) / 1000d;
                        this.sample.altitude = (long) (this.sumHeight / this.epochCount * 1000d) / 1000d;
                        this.updateStats(this.sample);
                        this.epochDate.setTime(sample.timestampMs);

                        // A filling fix without a carrier fix finishes the record at once;
                        // otherwise it waits for a reference, an SBAS signal or the epoch limit.
                        if (!sample.hasCarrierFix()) {
                            this.finished = true; // finish epoch
                        }
                        this.hasData = true;
                    } else {
                        flush = false;
                    }
                }
                // flushRecord writes only when hasData and finished are both set, so a flush after
                // a fill with finished still false stores nothing.
                if (flush) {
                    this.flushRecord();
                }
                if (!this.valid) {
                    return 2;
                }
            } catch (Exception e) {
                return 2;
            }
        }
        // processed follows the saved flag, so only a successful write stops further sampling.
        this.processed = this.saved;
        return !this.processed ? -1 : 0;
    }

    /**
     * Lazily creates the NMEA parser and points solution at its store, replacing any
     * MeasurementSet from the constructor. A finished flag set here takes effect at the next
     * flushRecord, run from onReference or from addSample when the history fills or the epoch
     * limit is hit.
     */
    public final void feedBuffer(ByteBuffer buffer, FrameHeader header, boolean strict, boolean raw) {
        if (this.parser == null) {
            this.parser = new NmeaParser();
            this.solution = this.parser.store;
        }
        this.parser.parse(buffer, header, strict, raw);
        if (this.solution.hasSbasSignal()) {
            this.finished = true; // is epoch complete (raw data)?
        }
    }

    /**
     * Needs solution to be non-null, set by the ReceiverSettings constructor or an earlier
     * feedBuffer call.
     */
    public final void processBuffer(ByteBuffer buffer) {
        this.solution.parse(buffer);
        this.solution.bandLabels();
        this.solution.constellationSummary();
        if (this.solution.hasSbasSignal()) {
            this.finished = true; // is epoch complete?
        }
    }

    // Sets in reference position
    public final void onReference(GeoPosition ref) {
        if (!this.finished && ref != null && ref.received) { // do not allow reference change (for actual one)
            this.lastRef = ref; // set base position
            this.finished = true; // is epoch complete?
            if (this.settings.basePosCheck) {
                this.valid = this.log.isSamePosition(ref); // did base position change?
            }
        }
        // Flushes even when the reference is ignored, so a record finished earlier can still be
        // written here.
        this.flushRecord();
    }

    // Wraps up the GPX record
    public final void flushRecord() {
        boolean isSaved = false;
        if (this.hasData && this.finished) {
            if (this.parser != null) {
                this.solution = parser.store; // satellites list
            }
            // Cleared before saving, so a failed write is not attempted again by later flushes.
            hasData = false;
            Waypoint waypoint = new Waypoint();
            DispatchHolder holder = new DispatchHolder(19);
            CoordinateConfig config = (CoordinateConfig) holder.fourth;
            config.load(this.context);
            holder.loadElevationData();
            waypoint.copyFrom(this.sample, holder);
            waypoint.name = this.settings.waypointName;
            waypoint.index = NumberParser.parseShort(this.settings.waypointNumber);
            waypoint.comment = "Raw-data lat=" + this.sample.latitude + " lon=" + this.sample.longitude + " ellipsoidHeight=" + this.sample.altitude + " Measurement_time_sec=" + this.settings.avgSec;
            waypoint.startTime = this.timeText;
            // End time is the timestamp of the fix that filled the history, set in addSample.
            waypoint.endTime = this.timeFormat.format(this.epochDate);
            waypoint.epochs = (short) this.historySize;
            waypoint.epochInterval = this.isRealtime ? 1.0F : this.epochPeriod;
            waypoint.stddevDistanceMeter = this.sums.y;
            waypoint.stddevHeightMeter = this.sums.z;
            waypoint.satMinEle = this.sampleRate;
            waypoint.tiltAntHeight = this.heightOffset;
            waypoint.enableTiltCorrection = (this.sample.statusByte & 2) != 0;
            waypoint.antennaType = this.settings.antType;
            // E.g. antConst 0.036 and antMeasure 1.5 round to 36 mm and 1500 mm, giving 1.536.
            double antennaOffset = this.settings.antConst;
            double poleHeight = this.settings.antMeasure;
            // sum rounded to millimetres
            waypoint.antennaHeightNote = ((int) (antennaOffset * 1000.0 + 0.5) + (int) (poleHeight * 1000.0 + 0.5)) / 1000.0;
            waypoint.antennaHeightMesure = poleHeight;
            waypoint.antennaHeightConst = antennaOffset;
            waypoint.receiverName = this.settings.rcvName;
            String labels;
            if (this.solution != null) {
                // A summary of one character or less is stored as empty.
                waypoint.carrierWaveSats = this.solution.constellationSummary().length() > 1 ? this.solution.constellationSummary() : "";
                labels = this.solution.bandLabels();
            } else {
                // Without satellite data, the site id and name from a replayed BIZ_S line fill
                // these fields.
                waypoint.carrierWaveSats = this.siteId;
                labels = this.siteName;
            }
            waypoint.signals = labels;
            waypoint.group = this.sample.secondsOfDay;
            waypoint.baseStation = this.lastRef;
            // An SBAS signal in the satellite data leaves the waypoint without a base station.
            if (this.solution != null && this.solution.hasSbasSignal()) {
                waypoint.baseStation = null;
            }
            waypoint.convertCoordinates(holder);

            try {
                if (this.loadFailed) {
                    throw new IOException("session file not loaded");
                }
                this.log.add(waypoint); // save waypoint
                this.log.copyright = holder;
                this.log.getSurvey().updateAntBottom(settings.getAntHeight(), false);
                String path = WaypointSettings.buildGpxFileName(context, this.settings.session);
                // The full log, including earlier waypoints, is serialized and written over the
                // file.
                NumberParser.writeText(path, this.log.toXml(context));
                FileEvents.upsertFile(path);
                isSaved = true;
            } catch (Exception e) {
                isSaved = false;
            }
            this.saved = isSaved; // save result
        }
    }
}
