package app.gnss;

public final class GpsFixVariant extends GpsFix {
    public GpsFixVariant() {
        super();
    }

    /**
     * Offsets for a shorter frame layout: time fields match the base layout, but nanoseconds start
     * at 18 and the rest shift accordingly.
     */
    @Override
    public final void initOffsets() {
        offsets.itow = 6;         // iTOW
        offsets.year = 10;        // year
        offsets.month = 12;        // month
        offsets.day = 13;        // day
        offsets.hour = 14;        // hour
        offsets.minute = 15;        // minute
        offsets.second = 16;        // second
        offsets.validFlags = 17;        // flags
        offsets.nanos = 18;        // nanoseconds
        offsets.fixType = 22;        // fixType
        offsets.flags = 23;        // flags
        // -1 tells parseBinary to leave the satellite count untouched.
        offsets.numSv = -1;        // numSV not present
        offsets.lon = 26;        // lon
        offsets.lat = 30;        // lat
        offsets.heightMsl = 34;        // hMSL (height above MSL)
        offsets.hAcc = 58;        // hAcc
        offsets.vAcc = 62;        // vAcc
        offsets.groundSpeed = 42;        // gSpeed
        offsets.speedAcc = 66;        // sAcc
        offsets.headingAcc = 70;        // heading accuracy
        offsets.headingMotion = 54;        // headMot
    }
}
