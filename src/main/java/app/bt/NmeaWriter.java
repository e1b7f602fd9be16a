/*
 * Logs the raw NMEA sentences passed to writeSentence into plain-text files with no header, footer
 * or point formatting; open forces a write cycle of 1, so writeSentence keeps every sentence from
 * the first GGA onward.
 */
package app.bt;

import android.content.Context;

import app.gnss.GpsFix;

public final class NmeaWriter extends LogWriter
{
    public boolean active;

    public NmeaWriter(Context ctx)
    {
        super(ctx);
    }

    @Override
    public final void writeHeader(StringBuilder buf)
    {
    }

    @Override
    public final void writeFooter(StringBuilder buf)
    {
    }

    @Override
    public final void writePoint(GpsFix fix, StringBuilder buf)
    {
    }

    @Override
    public final String getExtension()
    {
        return "nmea.txt";
    }

    @Override
    public final boolean open()
    {
        writeCycle = 1;
        return super.open();
    }
}
