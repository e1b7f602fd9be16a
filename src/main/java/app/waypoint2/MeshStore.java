package app.waypoint2;

import android.content.Context;

import app.bt.LogWriter;
import app.gnss.GeoPosition;
import app.gnss.GpsFix;
import app.tiles.NumberParser;
import sorting.FileDateComparator;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

// Looks up semi-dynamic correction offsets (latitude, longitude and elevation) from a binary grid file.
// Each record has 16 little-endian bytes: the mesh code, then the latitude and longitude offsets
// (seconds times 10^5) and the elevation offset (metres times 10^5).
// The grid file in use is chosen by the measurement time.
public final class MeshStore {
    /**
     * Shared instance; getInstance creates it on first use and reuses it afterwards.
     */
    public static MeshStore instance;

    public Context context;

    /**
     * Compared with the next base position so that the base offset is looked up again only after
     * the base moves.
     */
    public GeoPosition lastView;           // Base position used for the last correction lookup
    public MeshPackage loadedPackage;      // Package whose grid file is currently open

    // Packages listed in SmdParaDesc.xml, or the built-in defaults.
    public MeshPackageList packages;

    // Number of 16-byte records in the open grid file, and the record read buffer.
    public int entryCount;
    /**
     * Wraps readBuffer little-endian, so each getInt reads the next 4 bytes of the record just
     * read.
     */
    public ByteBuffer readWrapper;
    public byte[] readBuffer;

    // Samples at the four corners of the current grid cell.
    public GeoSample[] corners;
    /**
     * Opened read-only; openPackage closes the previous file before it opens another.
     */
    public RandomAccessFile dataFile;

    /** Longitude bounds of the current grid cell. */
    public double minY;

    public double maxY;

    /** Latitude bounds of the current grid cell. */
    public double minX;

    public double maxX;

    public GeoSample offset;
    public GeoSample correction;

    /**
     * Returns the shared instance, creating it and loading the package list on first use.
     */
    public static MeshStore getInstance(Context context) {
        // The first call fixes the context; later calls return the same instance whatever context
        // they pass.
        if (instance == null) {
            MeshStore store = new MeshStore();
            MeshPackageList list = new MeshPackageList(0);
            store.packages = list;
            try {
                store.context = context;
                if (context != null) {
                    // The list is loaded only from the log directory; the built-in defaults are
                    // used only with a null context or when loading throws.
                    String xmlPath = LogWriter.getLogDirectory(context) + "SmdParaDesc.xml";
                    list.clear();
                    if (!xmlPath.equals("")) {
                        list.load(xmlPath);
                    }
                } else {
                    list.addDefaultPackages();
                }
            }
            catch (Exception ex) {
                store.packages.addDefaultPackages();
            }
            // The instance is stored before openPackage, so a failed open still leaves a usable
            // store with no package loaded.
            instance = store;
            long now = new Date().getTime();
            MeshPackage package2Use = null;
            // The list is scanned from the end, so when validity periods overlap the last matching
            // package wins.
            for (int i = store.packages.size() - 1; i >= 0; i--) {
                MeshPackage p = (MeshPackage)store.packages.get(i);
                if (p.isValidAt(now)) {
                    package2Use = p;
                    break;
                }
            }
            store.openPackage(package2Use);
        }
        return instance;
    }

    /**
     * Returns the base name plus ".bin" of the grid file valid now, or an empty string if none is.
     */
    public static String getFilePath(Context context) {
        MeshStore cor = MeshStore.getInstance(context);
        long now = new Date().getTime();
        MeshPackage package2Use = null;
        for (int i = cor.packages.size() - 1; i >= 0; i--) {
            MeshPackage p = (MeshPackage)cor.packages.get(i);
            if (p.isValidAt(now)) {
                package2Use = p;
                break;
            }
        }
        // Only the file name is returned; the directory from getFileName is dropped.
        return package2Use != null ? NumberParser.baseName(package2Use.getFileName(context)) + ".bin" : "";
    }

    /**
     * Opens the grid file of the given package; a null package or a failure leaves no package loaded.
     */
    public final void openPackage(MeshPackage package2Use) {
        if (package2Use != null) {
            try {
                if (dataFile != null) {
                    try {
                        dataFile.close();
                    }
                    catch (IOException ex) {
                    }
                }
                // Cleared before the new open, so if the open throws, no stale package is reported
                // as loaded.
                loadedPackage = null;
                dataFile = new RandomAccessFile(package2Use.getFileName(context), "r");

                corners = new GeoSample[4];
                for (int i = 0; i < corners.length; ++i) {
                    corners[i] = new GeoSample();
                }
                // The new corners are empty: no cell of the new file is cached yet.
                maxY = minY;

                readBuffer = new byte[16];
                readWrapper = ByteBuffer.wrap(readBuffer);
                readWrapper.order(ByteOrder.LITTLE_ENDIAN);
                try {
                    // A trailing partial record is ignored; for example a 40-byte file gives 2
                    // records.
                    entryCount = (int)(dataFile.length() / 16L);
                    loadedPackage = package2Use;
                    return;
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        // Reached for a null package and after either failure path; only a successful open returns
        // early.
        loadedPackage = null;
    }

    /**
     * Converts the first text file in a zip archive into a sorted binary grid file.
     * @param zipFile the source archive; its entry name must contain a year of 2000 or later
     * @param binFile the binary file to write
     * @param pr receives the entry size and the number of characters read so far, may be null
     */
    public static void buildBinaryFromZip(String zipFile, String binFile, ProgressListener pr) throws IOException {
        ZipFile zipIn = new ZipFile(zipFile);

        ZipEntry zipEntry = (ZipEntry)zipIn.entries().nextElement();
        String fileName = zipEntry.getName();
        int p = fileName.indexOf("20");
        // The year must come after the first character of the name; a name starting with "20" is
        // rejected because p is 0.
        if (p <= 0 || NumberParser.parseInt(fileName.substring(p, p + 4)) < 2000) {
            throw new IOException("Invalid file version");
        }

        int nSize = (int)zipEntry.getSize();
        InputStream is = zipIn.getInputStream(zipEntry);
        InputStreamReader reader = new InputStreamReader(is);
        BufferedReader reader2 = new BufferedReader(reader);
        int num = 0;
        String s = "";

        // Skip the 16 header lines.
        for (int i = 0; i < 16; ++i) {
            s = reader2.readLine();
            if (s == null) {
                throw new IOException("Invalid file format");
            }
            // Progress counts 2 bytes per line end, so it matches the entry size only for CRLF
            // line ends.
            num += s.length() + 2;
        }

        // Each data row holds the mesh code and the latitude, longitude and elevation offsets.
        byte[] memory = new byte[20];
        ArrayList fileOrder = new ArrayList();
        GeoSample cy = null;
        ByteBuffer wnd = ByteBuffer.wrap(memory);
        wnd.order(ByteOrder.LITTLE_ENDIAN);
        while ((s = reader2.readLine()) != null) {
            num += s.length() + 2;
            // Collapses runs of spaces until nothing changes, so split yields one field per value.
            do {
                String s2 = s.replace("  ", " ");
                if (s2.equals(s)) {
                    break;
                }
                s = s2;
            }
            while (true);
            String[] str = s.split(" ");
            // Rows without exactly four fields are skipped without error.
            if (str.length == 4) {
                ((Buffer) wnd).position(0);
                cy = new GeoSample();
                cy.zone = NumberParser.parseInt(str[0]);
                // Stored as integers scaled by 10^5; for example 0.12345 becomes 12345. Any
                // further digits are truncated toward zero.
                cy.latitude = (int)(NumberParser.parseDouble(str[1]) * 100000.0);
                cy.longitude = (int)(NumberParser.parseDouble(str[2]) * 100000.0);
                cy.elevation = (int)(NumberParser.parseDouble(str[3]) * 100000.0);
                fileOrder.add(cy);

                if (pr != null) {
                    pr.onProgress(nSize, num);
                }
            }
        }
        // The whole file is read into memory before sorting, because the output must be in order.
        is.close();
        zipIn.close();

        // Sort the records so they can be binary searched.
        Collections.sort(fileOrder, new FileDateComparator(8));
        // findEntry binary searches on the first int of each record, so the written records must
        // be in ascending mesh-code order.
        FileOutputStream fileOut = new FileOutputStream(binFile);
        for (int i = 0; i < fileOrder.size(); ++i) {
            ((Buffer) wnd).position(0);
            cy = (GeoSample)fileOrder.get(i);
            wnd.putInt(cy.zone);
            wnd.putInt((int)cy.latitude);
            wnd.putInt((int)cy.longitude);
            wnd.putInt((int)cy.elevation);
            // Only the first 16 of the 20 buffer bytes form a record.
            fileOut.write(wnd.array(), 0, 16);
        }
        fileOut.close();
    }

    /**
     * Applies the grid offset to the fix and records the applied mode in bits 5-6 of its flags.
     * @param pos base position; in mode 2 its own offset is subtracted from the fix's offset
     * @param point the fix to correct
     */
    public final void adjustPosition(GeoPosition pos, GpsFix point) {

        // A mode already stored in the flags takes precedence over the fix's differential mode.
        byte offsetMode = point.diffMode;
        // Bits 5-6 hold the mode written by an earlier call; for example flags 0x60 give mode 3,
        // so a fix is never corrected twice.
        if (point.modeFlags != 0) {
            int flag = (point.modeFlags >> 5) & 3;
            if (flag > 0) {
                if (flag == 2) offsetMode = 2;
                else if (flag == 3) offsetMode = 3;
                else if (flag == 1) offsetMode = 1;
            }
        }

        // The base position's offset is looked up again only when the base position has changed.
        if (offsetMode == 2) {
            // A base correction is used only when the base has a previous position and the fix is
            // a carrier fix; otherwise it is dropped.
            if (pos != null && pos.received && point.hasCarrierFix()) {
                if (!pos.samePosition(lastView) || correction == null) {
                    if (correction == null) {
                        correction = new GeoSample();
                    }
                    double[] dms = pos.geodetic;
                    // A failed lookup discards the sample, so the next call looks it up again even
                    // at the same position.
                    if (!lookup(dms[0], dms[1], point.timestampMs, correction)) {
                        correction = null;
                    }
                }
            } else correction = null;
            lastView = pos;
        }
        else correction = null;

        // Without a base correction a fix that is not a carrier fix is treated as mode 1.
        if (correction == null && !point.hasCarrierFix()) {
            offsetMode = 1;
        }
        if (offset == null) {
            offset = new GeoSample();
        }
        byte resultMode = 1;
        applied: {
            // Mode 3 means already corrected, so no lookup is made and resultMode stays 0.
            if (offsetMode != 3 && lookup(point.latitude, point.longitude, point.timestampMs, offset)) {
                if (correction == null) {
                    // Without a base offset only mode 1 is corrected; other modes are just recorded.
                    if (offsetMode != 1) {
                        // Mode 0 leaves resultMode at 1 and records it; other modes record
                        // themselves without moving the fix.
                        if (offsetMode == 0) break applied;
                        resultMode = offsetMode;
                        break applied;
                    }
                } else {
                    offset.latitude -= correction.latitude;
                    offset.longitude -= correction.longitude;
                    offset.elevation -= correction.elevation;
                }
                // Converts seconds times 10^5 to degrees; for example 360000 becomes 360000 /
                // 100000 / 3600 = 0.001 degrees.
                point.latitude -= (offset.latitude / 100000.0d / 3600.0d);
                point.longitude -= (offset.longitude / 100000.0d / 3600.0d);
                point.altitude -= (offset.elevation / 100000.0d);
                // The elevation offset is applied to both altitude and geoid separation.
                point.geoidSeparation -= (offset.elevation / 100000.0d);
                resultMode = 3;
            } else {
                resultMode = 0;
            }
        }
        if (resultMode > 0) {
            // Set Mode
            byte flag = point.modeFlags;
            // Clears bits 5-7 (mask 0x1F) before the mode is written; for example resultMode 3
            // sets 0x60.
            flag &= 0xFF - 0xE0;
            flag |= (byte)((resultMode << 5) & 0xFF);
            point.modeFlags = (byte)flag;
        }
    }

    /**
     * Interpolates the grid offset at the given position, opening the package valid at the given time if needed.
     * @return false if no package is valid at that time or a corner of the cell is missing
     */
    public final synchronized boolean lookup(double lat, double lon, long time, GeoSample pt) {
        // The open file changes only when the time leaves the loaded package's validity period.
        if (loadedPackage == null || !loadedPackage.isValidAt(time)) {
            MeshPackage package2Use = null;
            for (int i = packages.size() - 1; i >= 0; i--) {
                MeshPackage p = (MeshPackage)packages.get(i);
                if (p.isValidAt(time)) {
                    package2Use = p;
                    break;
                }
            }
            openPackage(package2Use);
            if (loadedPackage == null || !loadedPackage.isValidAt(time)) {
                return false;
            }
        }
        // The cell bounds start at 0, so the first lookup always loads corners; later lookups in
        // the same cell reuse the cached corners.
        if (lon < minY || lon >= maxY || lat < minX || lat >= maxX) {
            pt.latitude = 0;
            pt.longitude = 0;
            pt.elevation = 0;

            // Outside the cached cell: load the four corners of the cell containing the position.
            for (int i = 0; i < corners.length; ++i) {
                // computeMeshCode also updates the cell bounds: corner 0 sets the minimums and
                // corner 3 the maximums.
                int code = computeMeshCode(lat, lon, i);
                if (findEntry(code, corners[i]) == null) {
                    // The bounds may already name the new cell while its corners are not all
                    // loaded: empty the cached cell so the next lookup loads it again.
                    maxY = minY;
                    return false;
                }
            }
        }
        // The fractions run from 0 to 1 across the cell; for example a longitude a quarter of the
        // way from minY gives 0.25.
        double fracY = (lon - minY) / (maxY - minY);
        double fracX = (lat - minX) / (maxX - minX);
        interpolate(pt, fracY, fracX);
        return true;
    }

    /**
     * Computes the mesh code of one corner of the grid cell containing the position and stores the cell bounds.
     * The cell is 2.5 minutes of latitude by 3.75 minutes of longitude.
     * @param i corner index: 1 and 3 lie on the north side, 2 and 3 on the east side
     */
    public final int computeMeshCode(double lat, double lon, int i) {
        // Corners 2 and 3 take the next longitude step to the east.
        int lonStep = i != 2 && i != 3 ? 0 : 1;
        double latDegrees = (int)lat;
        // Latitude is stepped in 15/360 degree (2.5 minute) units inside the whole degree. For
        // example, 35.7 gives 0.7 * 24 = 16.8, truncated to 16, so the cell starts at 35 + 16/24 =
        // 35.6667.
        double cellLat = ((int)((lat - latDegrees) * 360.0 / 15.0) + (i != 1 && i != 3 ? 0 : 1)) * 15 / 360.0 + latDegrees;
        if (i == 0) minX = cellLat;
        else if (i == 3) maxX = cellLat;
        double lonDegrees = (int)lon;
        // Longitude is stepped in 225/3600 degree (3.75 minute) units in the same way.
        double cellLon = ((int)((lon - lonDegrees) * 3600.0 / 225.0) + lonStep) * 225 / 3600.0 + lonDegrees;
        if (i == 0) minY = cellLon;
        else if (i == 3) maxY = cellLon;
        // For example, a cell latitude of 35.6667 gives 53, and a cell longitude of 139.5 gives
        // 39.
        int firstLat = (int)(15.0 * cellLat / 10.0 + 1e-10);
        // Truncating with (int) is correct only for positive coordinates, above 0 latitude and 100
        // longitude.
        int firstLon = (int)(cellLon - 100.0);
        double lonOrigin = firstLon + 100;
        double secondLat = (int)(cellLat * 12.0 - firstLat * 8 + 1e-10);
        double secondLon = (int)(cellLon * 8.0 - lonOrigin * 8.0 + 1e-10);

        // The small epsilon keeps values that lie exactly on a boundary from being truncated downwards.
        int code = (int)((cellLat * 10.0 - (secondLat / 12.0 + firstLat * 2.0 / 3.0) * 10.0) * 12.0 + 1e-10) * 10
                + (int)((cellLon * 10.0 - (secondLon * 0.125 + lonOrigin) * 10.0) * 8.0 + 1e-10)
                + ((int)secondLon * 100 + (int)secondLat * 1000 + (firstLat * 100 + firstLon) * 10000);
        String.format("Mesh %d lat=%.7f lon=%.7f %d", Integer.valueOf(i), Double.valueOf(cellLat), Double.valueOf(cellLon),
                Integer.valueOf(code));
        return code;
    }

    /**
     * Binary search of the sorted grid file for a mesh code.
     * @return cor filled with the record, or null if the code is not found or no file is open
     */
    public final GeoSample findEntry(int code, GeoSample cor) {
        if (dataFile == null) return null;
        int n = entryCount;
        // The search keeps the half-open range [ia, n) and probes its midpoint.
        int ip = n / 2;
        int ia = 0;
        try {
            while (ia != n) {
                // Records are 16 bytes; the first int is the mesh code.
                dataFile.seek(ip * 16);
                dataFile.read(readBuffer, 0, 16);
                ((Buffer) readWrapper).position(0);
                int crd = readWrapper.getInt();
                if (crd == code) {
                    cor.zone = crd;
                    cor.latitude = readWrapper.getInt();
                    cor.longitude = readWrapper.getInt();
                    cor.elevation = readWrapper.getInt();
                    return cor;
                }
                else if (crd < code) ia = ip;
                else if (crd > code) n = ip;
                int ir = ia + (n - ia) / 2;
                // An unchanged midpoint means the range cannot shrink further, so the code is
                // absent.
                if (ir == ip) return null;
                ip = ir;
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Bilinear interpolation between the four corner samples.
     * @param y fraction of the cell along the longitude, 0 to 1
     * @param x fraction of the cell along the latitude, 0 to 1
     */
    public final void interpolate(GeoSample pt, double y, double x) {
        // Corners 0 and 1 share the west side and corners 2 and 3 the east side. Weight x blends
        // south to north and weight y blends west to east.
        double lat = (corners[0].latitude * (1 - x) + corners[1].latitude * x)* (1 - y) + (corners[2].latitude * (1 - x) + corners[3].latitude * x) * y;
        double lon = (corners[0].longitude * (1 - x) + corners[1].longitude * x)* (1 - y) + (corners[2].longitude * (1 - x) + corners[3].longitude * x) * y;
        double elv = (corners[0].elevation * (1 - x) + corners[1].elevation * x) * (1 - y) + (corners[2].elevation * (1 - x) + corners[3].elevation * x) * y;
        pt.latitude = lat;
        pt.longitude = lon;
        pt.elevation = elv;
    }
}
