package app.waypoint2;

import android.content.Context;

import app.bt.LogWriter;
import app.tiles.NumberParser;
import text.StringUtil;
import model.LayerBase;

import java.util.Date;

import org.w3c.dom.Element;

/**
 * One semi-dynamic correction parameter file, valid from April 1 of its year until April 1 of the next year.
 */
public final class MeshPackage extends LayerBase {
    /**
     * Start of the validity period, epoch milliseconds.
     */
    public long startTime;

    /**
     * End of the validity period (exclusive), epoch milliseconds.
     */
    public long endTime;

    /**
     * Set to 0 in the constructor and not read by the shown code.
     */
    public byte kind;

    public boolean isSystem;

    public String version;

    public int year;

    public String zipName;

    public MeshPackage() {
        zipName = "";
        year = 0;
        version = "1.0.0";
        startTime = 0L;
        endTime = 0L;
        isSystem = false;
        kind = (byte)0;
    }

    /**
     * Missing attributes are read through getAttr; the validity range is always recomputed from
     * the year.
     */
    @Override
    public final void readElement(Element doc) {
        if (doc == null) return;
        zipName = getChildText(doc, "zipname");
        year = NumberParser.parseInt(getChildText(doc, "year"));
        version = getChildText(doc, "ver");
        String attr = getChildText(doc, "isSys");
        // Accepts "true" or any positive number as the system flag.
        isSystem = attr.equals("true") || NumberParser.parseInt(attr) > 0;
        computeDateRange();
    }

    /** Sets the validity period from the year. */
    public final void computeDateRange() {
        // The deprecated Date constructor takes the year minus 1900 and a 0-based month (4 - 1 is
        // April), in the device's local time zone.
        startTime = (new Date(year - 1900, 4 - 1, 1, 0, 0, 0)).getTime();
        endTime = (new Date(year + 1 - 1900, 4 - 1, 1, 0, 0, 0)).getTime();
    }

    /**
     * Returns the path of the binary grid file, or only its file name when context is null.
     */
    public final String getFileName(Context context) {
        String filePath = "";
        if (context != null) {
            int fileYear = year;
            // With the 2011 geoid (version 220) the file year is forced to 2024 whatever the package year is.
            if (GeoidGrid.geoidVersion == 220) {
                fileYear = 2024;
            }
            filePath = StringUtil.join(new StringBuilder().append(LogWriter.getLogDirectory(context)).append("SemiDyna")
                    .append(fileYear).append("_"), version, ".bin");
        }
        else {
            filePath = "SemiDyna" + year + "_" + version + ".bin";
        }
        return filePath;
    }

    /**
     * Whether the time (epoch milliseconds) lies in the validity period.
     */
    public final boolean isValidAt(long key) {
        // The end is exclusive, so April 1 00:00 belongs only to the next year's package.
        return key >= startTime && key < endTime;
    }
}
