package app.misc;

import app.gnss.SatelliteEntry3;
import app.gnss.SignalInfo;
import app.gnss.SignalMeasurement;

import java.io.File;
import java.util.Comparator;

import model.FileEntry;

/**
 * The sort orders of several lists, chosen by kind: 3 settings files and 4 log files, oldest
 * first (the settings list shows them newest first, the log pruning deletes from the front); 5
 * the receiver's SD-card log rows by file name, last name first; 6
 * waypoint file rows newest first (the nearest-point search reads only the first ten); 7
 * satellites of an SBF measurement epoch by constellation, then satellite number; 8 the signals of
 * one such satellite by signal type; 9 signal measurements by constellation, satellite, then
 * signal. Numbers held in bytes compare unsigned.
 */
public final class DistanceComparator implements Comparator {
    public final int kind;

    /** owner is the object whose list is sorted; no order depends on it. */
    public DistanceComparator(int kind, Object owner) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        switch (this.kind) {
            case 3:
            case 4:
                // lastModified is 0 for a missing file, so such files sort first.
                return Long.compare(((File) a).lastModified(), ((File) b).lastModified());
            case 5:
                // Comparing b with a reverses the order, so names sort descending.
                return ((FileEntry) b).file.getName().compareTo(((FileEntry) a).file.getName());
            case 6:
                // The reversed arguments put the newest file first.
                return Long.compare(((FileEntry) b).file.lastModified(), ((FileEntry) a).file.lastModified());
            case 7: {
                SatelliteEntry3 x = (SatelliteEntry3) a;
                SatelliteEntry3 y = (SatelliteEntry3) b;
                // & 255 reads the byte unsigned, so 200 sorts after 10 instead of as -56.
                int order = Integer.compare(x.signalIndex & 255, y.signalIndex & 255);
                return order != 0 ? order : Integer.compare(x.svId & 255, y.svId & 255);
            }
            case 8:
                return Integer.compare(((SignalInfo) a).channel & 255, ((SignalInfo) b).channel & 255);
            case 9: {
                SignalMeasurement x = (SignalMeasurement) a;
                SignalMeasurement y = (SignalMeasurement) b;
                int order = Integer.compare(x.gnssId & 255, y.gnssId & 255);
                if (order == 0) {
                    order = Integer.compare(x.svId & 255, y.svId & 255);
                }
                return order != 0 ? order : Integer.compare(x.signalType & 255, y.signalType & 255);
            }
            default:
                // An unknown kind fails at the first comparison, not when the comparator is built.
                throw new IllegalStateException("no sort order of kind " + this.kind);
        }
    }
}
