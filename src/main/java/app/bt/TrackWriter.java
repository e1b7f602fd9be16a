/*
 * Formats GNSS fixes as CSV when format is 0 and as a GPX track for any other value, with optional
 * columns or elements chosen by the fieldFlags bits set in start. LogWriter calls writeHeader when
 * opening, writePoint for each due fix and writeFooter when closing or rolling over. startSegment
 * and endSegment let a caller split a track: GPX gets new trkseg elements, while CSV finishes the
 * file and reopens a new one. writeCourseAndSpeed, writeExtensions and getGpxHeader are hooks that
 * a subclass can override.
 */
package app.bt;

import android.content.Context;

import app.gnss.GpsFix;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class TrackWriter extends LogWriter
{
    /**
     * 0 selects CSV; any other value selects GPX.
     */
    public final int format;

    public TrackWriter(Context ctx, int fmt)
    {
        super(ctx);
        format = fmt;
    }

    /**
     * Empty here; called inside each trkpt after the fix-status elements.
     */
    public void writeExtensions(GpsFix fix, StringBuilder buf)
    {
    }

    /**
     * Writes course under bit 2 and speed under bit 1 as plain trkpt elements.
     */
    public void writeCourseAndSpeed(GpsFix fix, StringBuilder buf)
    {
        if ((fieldFlags & 2) == 2)
        {
            buf.append("\t<course>");
            buf.append(fix.bearing);
            buf.append("</course>\r\n");
        }

        if ((fieldFlags & 1) == 1)
        {
            buf.append("\t<speed>");
            buf.append(fix.speed);
            buf.append("</speed>\r\n");
        }
    }

    public String getGpxHeader()
    {
        return "<gpx xmlns=\"http://www.topografix.com/GPX/1/0\" creator=\"GEO WALKER\" version=\"1.0\">\r\n";
    }

    @Override
    public final void writeHeader(StringBuilder buf)
    {
        switch (format)
        {
            case 0:
                buf.append("time,");
                buf.append("latitude,");
                buf.append("longitude,");
                buf.append("altitude,");
                buf.append("geoidheight,");

                // Optional columns must match writePoint's values in order and bits; for example,
                // fieldFlags 3 adds speed and then bearing.
                if ((fieldFlags & 1) == 1)
                {
                    buf.append("speed,");
                }

                if ((fieldFlags & 2) == 2)
                {
                    buf.append("bearing,");
                }

                if ((fieldFlags & 4) == 4)
                {
                    buf.append("fix,");
                    buf.append("usedSatellite,");
                    buf.append("horizontalAcc,");
                    buf.append("verticalAcc,");
                    buf.append("hdop,");
                    buf.append("vdop,");
                    buf.append("pdop,");
                }

                if ((fieldFlags & 8) == 8)
                {
                    buf.append("speedAcc,");
                    buf.append("bearingAcc,");
                }

                // Drops the trailing comma after the last column before the line end.
                buf.delete(buf.length() - 1, buf.length());
                buf.append("\r\n");
                break;

            default:
                buf.append("<?xml version='1.0' encoding='utf-8' ?>\n");
                buf.append(getGpxHeader());
                buf.append("<trk>\r\n");
                buf.append("\t<name>");
                // The track name is the full path of the log file.
                buf.append(currentFile);
                buf.append("</name>\r\n");
                // Leaves a trkseg open, which writeFooter or endSegment closes later.
                buf.append("<trkseg>\r\n");
                break;
        }
    }

    @Override
    public final void writePoint(GpsFix fix, StringBuilder buf)
    {
        DateFormat df = timeFormat;
        Date d = date;

        switch (format)
        {
            case 0:
                d.setTime(fix.timestampMs);
                // The timestamp uses LogWriter's shared formatter, giving local time with a zone
                // offset.
                buf.append(df.format(d).toString());
                buf.append(",");
                buf.append(String.format(Locale.US, "%.9f", fix.latitude));
                buf.append(",");
                buf.append(String.format(Locale.US, "%.9f", fix.longitude));
                buf.append(",");
                buf.append(String.format(Locale.US, "%.4f", fix.altitude));
                buf.append(",");
                // The geoidheight column holds geoidSeparation minus altitude.
                buf.append(String.format(Locale.US, "%.4f", fix.geoidSeparation - fix.altitude));
                buf.append(",");

                if ((fieldFlags & 1) == 1)
                {
                    buf.append(fix.speed);
                    buf.append(",");
                }

                if ((fieldFlags & 2) == 2)
                {
                    buf.append(fix.bearing);
                    buf.append(",");
                }

                if ((fieldFlags & 4) == 4)
                {
                    buf.append(GpsFix.describeFix(fix.fixFlags));
                    buf.append(",");
                    buf.append(fix.satelliteCount);
                    buf.append(",");
                    buf.append(fix.accuracy);
                    buf.append(",");
                    buf.append(fix.verticalAccuracy);
                    buf.append(",");
                    buf.append(fix.hdop);
                    buf.append(",");
                    buf.append(fix.vdop);
                    buf.append(",");
                    buf.append(fix.pdop);
                    buf.append(",");
                }

                if ((fieldFlags & 8) == 8)
                {
                    buf.append(fix.speedAccuracy);
                    buf.append(",");
                    buf.append(fix.bearingAccuracy);
                    buf.append(",");
                }

                buf.delete(buf.length() - 1, buf.length());
                buf.append("\r\n");
                break;

            default:
                final boolean saveFixStatus = (fieldFlags & 4) == 4;

                // A fix without a position adds nothing, so write receives an empty string and
                // only checks the size limit.
                if (fix.hasPosition())
                {
                    buf.append("<trkpt lat=\"");
                    buf.append(String.format(Locale.US, "%.9f", fix.latitude));
                    buf.append("\" lon=\"");
                    buf.append(String.format(Locale.US, "%.9f", fix.longitude));
                    buf.append("\">\r\n");
                    buf.append("\t<ele>");
                    buf.append(String.format(Locale.US, "%.4f", fix.altitude));
                    buf.append("</ele>\r\n");
                    d.setTime(fix.timestampMs);
                    buf.append("\t<time>");
                    buf.append(df.format(d).toString());
                    buf.append("</time>\r\n");
                    // A subclass may override this hook; ExtendedGpxWriter leaves it empty and
                    // writes course and speed as extensions.
                    writeCourseAndSpeed(fix, buf);
                    buf.append("\t<geoidheight>");
                    buf.append(String.format(Locale.US, "%.4f", fix.geoidSeparation - fix.altitude));
                    buf.append("</geoidheight>\r\n");

                    if (saveFixStatus)
                    {
                        buf.append("\t<fix>");
                        buf.append(fix.getFixType());
                        buf.append("</fix>\r\n");
                        buf.append("\t<sat>");
                        buf.append(fix.satelliteCount);
                        buf.append("</sat>\r\n");
                        buf.append("\t<hdop>");
                        buf.append(fix.hdop);
                        buf.append("</hdop>\r\n");
                        buf.append("\t<vdop>");
                        buf.append(fix.vdop);
                        buf.append("</vdop>\r\n");
                        buf.append("\t<pdop>");
                        buf.append(fix.pdop);
                        buf.append("</pdop>\r\n");
                    }

                    // Extension elements come last, just before the trkpt closes.
                    writeExtensions(fix, buf);
                    buf.append("</trkpt>\r\n");
                }
        }
    }

    @Override
    public final void writeFooter(StringBuilder buf)
    {
        switch (format)
        {
            case 0:
                break;

            default:
                // The segment close is skipped when phase is 2; otherwise the trkseg left open by
                // writeHeader or startSegment is closed here.
                if (phase != 2)
                {
                    buf.append("</trkseg>\r\n");
                }

                buf.append("</trk>\r\n");
                buf.append("</gpx>\r\n");
        }
    }

    /**
     * CSV has no segment markup, so ending a segment finishes and closes the file. For GPX the
     * closing tag is only appended to buf, and the caller must write it.
     */
    public final void endSegment(StringBuilder buf)
    {
        switch (format)
        {
            case 0:
                finish();
                break;

            default:
                buf.append("</trkseg>\r\n");
                break;
        }
    }

    /**
     * The extension becomes part of the file name that open creates.
     */
    @Override
    public final String getExtension()
    {
        switch (format)
        {
            case 0:
                return "csv";

            default:
                return "gpx";
        }
    }

    /**
     * For CSV this starts a new file through open, which does nothing if one is already open. For
     * GPX it appends an opening trkseg to buf for the caller to write, and always returns true.
     */
    public final boolean startSegment(StringBuilder buf)
    {
        switch (format)
        {
            case 0:
                return open();

            default:
                buf.append("<trkseg>\r\n");
                return true;
        }
    }
}
