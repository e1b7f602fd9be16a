/*
 * Looks up geoid heights in a binary grid file of little-endian 32-bit values, one per node in
 * row-major order. Static helpers pick the file path and dataset name from geoidVersion and check
 * the file by its exact byte size. Before interpolate is called, a caller must set file, a buffer
 * of at least 4 bytes, minLat, rows and cols, since none are filled here. interpolate finds the
 * grid cell, reads its four corners through readValue into a one-cell cache and blends them, with
 * 999.0 passed through as the missing-data result.
 */
package app.waypoint2;

import android.content.Context;

import java.io.File;
import java.io.RandomAccessFile;

import app.bt.LogWriter;

public final class GeoidGrid {
    /**
     * 220 selects the 2.2 file and name; every other value selects the 2024 ones.
     */
    public static int geoidVersion = 240;
    public float minLat;
    public float originLon;

    public int rows;
    public int cols;

    public RandomAccessFile file;

    public byte[] buffer;

    /**
     * Row and column of the cell whose four corner values sit in cell00 to cell11. A repeat query
     * in the same cell skips four file reads.
     */
    public int cachedRow;
    public int cachedCol;

    public double cell00;
    public double cell01;
    public double cell10;
    public double cell11;

    public static String getFilePath(Context context) {
        StringBuilder rtn = new StringBuilder();
        rtn.append(LogWriter.getLogDirectory(context));
        if (geoidVersion == 220) {
            rtn.append("jgeoid2.2.bin");
        } else {
            rtn.append("jgeoid2024.1.bin");
        }
        return rtn.toString();
    }

    public static String getDatasetName() {
        if (geoidVersion == 220) {
            return "GSIGEO 2011 V2.2";
        } else {
            return "JPGEO2024";
        }
    }

    /**
     * A missing file has length 0, so for versions 220 and 240 it also takes the delete branch and
     * returns false. For other versions only existence is checked.
     */
    public static boolean isInstalled(Context context) {
        int version = geoidVersion;
        File file = new File(getFilePath(context));
        // a file of unexpected size is treated as corrupt and removed
        if (version == 220 && file.length() != 8652004) {
            file.delete();
            return false;
        }
        if (version == 240 && file.length() != 13454804) {
            file.delete();
            return false;
        }
        return file.exists();
    }

    // bilinear interpolation on a 1'x1.5' grid; 999.0 marks missing data
    public final double interpolate(double lat, double lng) {
        // u counts whole minutes of latitude above minLat, and v counts whole 1.5' steps east of
        // 120°. For example, lat - minLat = 10.5 gives 10·60 + 30 = 630, and lng - 120 = 15.75
        // gives 15·40 + 30 = 630.
        double tmpLat = lat - minLat;
        int latDeg = (int) tmpLat;
        int u = (int)(latDeg * 60.0F + (int)((tmpLat - latDeg) * 60.0));
        double tmpLng = lng - 120.0F;
        int lngDeg = (int) tmpLng;
        int v = (int)(lngDeg * 40.0F + (int)((tmpLng - lngDeg) * 40.0));

        // The cell needs nodes u+1 and v+1 as well, so the last row and column cannot start a
        // cell.
        if (u < 0 || v + 1 >= cols || v < 0 || u + 1 >= rows) {
            return 999.0;
        }

        final double c00, c01, c10, c11;
        // The cache fields and the shared file position are read and written together under the
        // lock, so concurrent callers cannot mix corners from different cells.
        synchronized (this) {
            if (cachedRow != u || cachedCol != v) {
                cachedRow = u;
                cachedCol = v;
                cell00 = readValue(cols * u + v);
                cell01 = readValue(cols * u + (v + 1));
                cell10 = readValue(cols * (u + 1) + v);
                cell11 = readValue((u + 1) * cols + (v + 1));
            }
            c00 = cell00;
            c01 = cell01;
            c10 = cell10;
            c11 = cell11;
        }

        if (c00 == 999.0 || c01 == 999.0 || c10 == 999.0 || c11 == 999.0) {
            return 999.0;
        }

        // lat and lng become the point's fraction of the way across the cell, each in [0, 1),
        // which weights the four corners.
        lat -= (minLat + u / 60.0F);
        lng -= (120.0F + v / 40.0F);
        lat *= 60.0;
        lng *= 40.0;

        double kHop = ((1.0 - lat) * (1.0 - lng) * c00) +
                ((1.0 - lat) * lng * c01) +
                (lat * (1.0 - lng) * c10) +
                (lat * lng * c11);
        return kHop;
    }

    // reads a little-endian 32-bit value scaled by 1/10000
    public final double readValue(int idx) {
        try {
            // Values start at byte 0 with no header, so node idx is at byte offset 4·idx.
            file.seek(4 * idx);
            file.read(buffer, 0, 4);
        } catch (final Exception e) {
            return 999.0;
        }

        // Bytes 0x10, 0x27, 0x00, 0x00 give 10000, returned as 1.0. A set top bit in byte 3 yields
        // a negative value.
        int diff = (buffer[0] & 0xff);
        diff |= ((buffer[1] & 0xff) << 8) & 0xff00;
        diff |= ((buffer[2] & 0xff) << 16) & 0xff0000;
        diff |= ((buffer[3] & 0xff) << 24) & ~0xffffff;
        return (double)diff / 10000.0;
    }
}
