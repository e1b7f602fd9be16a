package app.tiles;

import android.content.Context;

import app.bt.LogWriter;

/**
 * Paths of the waypoint files in the log folder.
 */
public final class PrefUtil {

    /** A waypoint file made from the file list: "<log folder><name>_wpt.gpx". */
    public static String filePath(Context context, String name) {
        return LogWriter.getLogDirectory(context) + name + "_wpt.gpx";
    }

    /**
     * The waypoint file that UBX time marks are exported to: "<log folder><name>_way-point.gpx",
     * where an empty name stands for today's date ("yyyy-MM-dd", as the file list expects today's
     * file to be named).
     */
    public static String getString(Context context, String name) {
        // name must not be null. java.sql.Date.toString gives yyyy-mm-dd in the phone's time zone.
        if (name.equals("")) {
            name = new java.sql.Date(System.currentTimeMillis()).toString();
        }
        return LogWriter.getLogDirectory(context) + name + "_way-point.gpx";
    }
}
