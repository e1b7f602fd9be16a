package app.gnss;

/**
 * Byte offsets of the fields of a binary position frame (the UBX NAV-PVT layout, counted from the
 * frame start), as GpsFix.initOffsets sets them; -1 marks a field the layout lacks.
 */
public final class AttitudeData {
    /**
     * Every offset starts at -1, so a field GpsFix.initOffsets does not set reads as absent, never
     * as offset 0.
     */
    public int itow = -1;
    public int year = -1;
    public int month = -1;
    public int day = -1;
    public int hour = -1;
    public int minute = -1;
    public int second = -1;
    public int validFlags = -1;
    public int nanos = -1;
    public int fixType = -1;
    public int flags = -1;
    public int numSv = -1;
    public int lon = -1;
    public int lat = -1;
    public int height = -1;
    public int heightMsl = -1;
    public int hAcc = -1;
    public int vAcc = -1;
    public int groundSpeed = -1;
    public int speedAcc = -1;
    public int headingAcc = -1;
    public int headingMotion = -1;
}
