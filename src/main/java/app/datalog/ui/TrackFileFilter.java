/*
 * Accepts files for the data list by the fragment's section, comparing upper-cased names: section
 * 1 takes waypoint files, 2 names containing ".NMEA", 3 ".CSV", 4 ".GPX" files that are not
 * waypoint files, 5 ".UBX", and any other section none. The section is read on each call, so the
 * filter follows the fragment's current value.
 */
package app.datalog.ui;

import java.io.File;
import java.io.FileFilter;
import java.sql.Date;

public final class TrackFileFilter implements FileFilter {
    public final DataListFragment fragment;
    public final String expectedTodayName;

    public TrackFileFilter(DataListFragment fragment) {
        this.fragment = fragment;
        // Built once as today's date in yyyy-mm-dd form plus "_way-point.gpx", upper-cased to
        // match the names compared in accept.
        this.expectedTodayName = (new Date(System.currentTimeMillis()).toString() + "_way-point.gpx").toUpperCase();
    }

    /**
     * Expects an upper-case name: true for ".GPX" names containing "WAY-POINT" or "_WPT", or for
     * any "_WPT.CSV" name.
     */
    public static boolean isWaypointFile(String name) {
        if (name.indexOf(".GPX") != -1 && (name.indexOf("WAY-POINT") != -1 || name.indexOf("_WPT") != -1)) {
            return true;
        }
        return name.indexOf("_WPT.CSV") != -1;
    }

    // the fragment's section number selects which kind of file is listed
    @Override
    public boolean accept(File file) {
        String name = file.getName().toUpperCase();
        int mode = fragment.sectionNumber;
        boolean accepted = false;
        if (mode == 1) {
            // Today's waypoint file is hidden only when pickMode is on and waypointMode is off;
            // every other waypoint file is listed.
            if (isWaypointFile(name) && (!DataListFragment.pickMode || !name.equals(expectedTodayName) || DataListFragment.waypointMode)) {
                accepted = true;
            }
            return accepted;
        } else if (mode == 2) {
            int index = name.indexOf(".NMEA");
            return index != -1;
        } else if (mode == 3) {
            int index2 = name.indexOf(".CSV");
            return index2 != -1;
        } else if (mode == 4) {
            int index3 = name.indexOf(".GPX");
            if (index3 != -1 && !isWaypointFile(name)) {
                accepted = true;
            }
            return accepted;
        } else if (mode != 5) {
            return false;
        } else {
            int index4 = name.indexOf(".UBX");
            return index4 != -1;
        }
    }
}
