package model;

import gpx.GpxDocument;

import java.io.File;

/**
 * One row of a file list: the phone's log and waypoint files, the saved settings files, and the
 * files on the receiver's SD card.
 */
public final class FileEntry {
    public File file;
    /** The row's check box: the row is chosen for delete, share, export or download. */
    public boolean selected;
    /** The waypoints of a waypoint file, once loaded; null while loading. */
    public GpxDocument document;
    /** Size in bytes: the local file's length, or the size the receiver reports for its SD files. */
    public int size;

    /** Two entries are the same row when they name the same file. */
    @Override
    public boolean equals(Object other) {
        // A row compares equal to itself before any field is read.
        if (this == other) {
            return true;
        }
        // Rows of another type, and null, are never equal to a row.
        if (!(other instanceof FileEntry)) {
            return false;
        }
        File otherFile = ((FileEntry) other).file;
        // Only file counts, so a row is found in a list whatever its check box, document or size.
        // Two rows with no file are equal.
        return file == null ? otherFile == null : file.equals(otherFile);
    }

    @Override
    public int hashCode() {
        // Hashes on file alone, matching equals; a row with no file hashes to 0.
        return file == null ? 0 : file.hashCode();
    }
}
