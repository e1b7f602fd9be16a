/*
 * Writes GPX track points that carry course, speed and fix mode under the o: prefix inside an
 * extensions element. TrackWriter's writePoint calls writeCourseAndSpeed, which is empty here, and
 * then writeExtensions, so each value appears once. getGpxHeader supplies the root element that
 * declares the prefix.
 */
package app.bt;

import android.content.Context;

import app.gnss.GpsFix;

public final class ExtendedGpxWriter extends TrackWriter
{
    public ExtendedGpxWriter(Context ctx, int fmt)
    {
        super(ctx, fmt);
    }

    @Override
    public final void writeExtensions(GpsFix fix, StringBuilder buf)
    {
        // The block appears only when bit 2 (course) or bit 1 (speed) is set, and fixMode under
        // bit 4 is written only inside it, so flags of 4 alone add nothing.
        if ((fieldFlags & 2) == 2 || (fieldFlags & 1) == 1)
        {
            buf.append("\t<extensions>\r\n");

            if ((fieldFlags & 2) == 2)
            {
                buf.append("\t\t<o:course>");
                buf.append(fix.bearing);
                buf.append("</o:course>\r\n");
            }

            if ((fieldFlags & 1) == 1)
            {
                buf.append("\t\t<o:speed>");
                buf.append(fix.speed);
                buf.append("</o:speed>\r\n");
            }

            if ((fieldFlags & 4) == 4)
            {
                buf.append("\t\t<o:fixMode>");
                buf.append(GpsFix.fixTypeName(fix.fixFlags));
                buf.append("</o:fixMode>\r\n");
            }

            buf.append("\t</extensions>\r\n");
        }
    }

    @Override
    public final String getGpxHeader()
    {
        return "<gpx xmlns=\"http://www.topografix.com/GPX/1/1\" xmlns:o=\"http://mytracks.stichling.info/myTracksGPX/1/0\" creator=\"GEO WALKER\" version=\"1.0\">\r\n";
    }

    @Override
    public final void writeCourseAndSpeed(GpsFix fix, StringBuilder buf)
    {
    }
}
