package sorting;

import app.waypoint2.GeoSample;

import java.io.File;
import java.util.Comparator;

/**
 * The app's one-argument comparators, chosen by kind:
 * 3 - media files, newest first (the gallery groups them by day);
 * 8 - geoid grid records by mesh code, ascending (MeshStore binary searches the sorted file);
 * 9 - log files, oldest first (LogWriter inserts each at the front, so its list is newest first).
 */
public final class FileDateComparator implements Comparator<Object> {
    public final int kind;

    public FileDateComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        switch (kind) {
            case 3:
                // Arguments are swapped for newest first. Long.compare avoids the overflow a
                // subtraction of times could give.
                return Long.compare(((File) b).lastModified(), ((File) a).lastModified());
            case 8:
                // The ascending order must match the order MeshStore's binary search expects.
                return Integer.compare(((GeoSample) a).zone, ((GeoSample) b).zone);
            case 9:
                return Long.compare(((File) a).lastModified(), ((File) b).lastModified());
            default:
                // A kind with no comparator fails at the first comparison instead of leaving a
                // list unsorted.
                throw new IllegalStateException("no comparator of kind " + kind);
        }
    }
}
