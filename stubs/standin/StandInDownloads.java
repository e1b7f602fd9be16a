// Stands in for the two download servers the app uses (servers that can't be had here), as an HTTP/1.0 server on
// 127.0.0.1. downloads.example's geoid grids (/gps/geoid/jgeoid2024.1.bin, the JPGEO2024 extent, and
// /gps/geoid/jgeoid2.2.bin, the GSIGEO 2011 one) are whole grids of the plane geoidHeight(lat, lon): little-endian
// int32 heights in units of 0.1 mm, row-major from the south-west corner at 120°E, rows 1' of latitude apart and
// columns 1.5' of longitude. www.gsi.go.jp's semi-dynamic correction parameters (/common/<name>.zip) are a zip of one
// SemiDyna<year>.par: 16 header lines, then "MeshCode dB(sec) dL(sec) dH(m)" rows for the 2.5' x 3.75' mesh nodes
// around the position given, each with the shifts DB, DL and DH. It also stands in for the receiver's firmware host:
// firmware.example's folder listings (/gnss/firmwareUpdate/, and its dgpro1s/, Mosaic/ and Ethm/ folders) link one
// folder for each of versions, and www.firmware-host.example's images (/<app folder>/firmwareUpdate/[model folder/]
// [version/][ble/]<name>.exe; no version: the last of versions) are firmwareImage(name, version). Paths put in missing
// are answered 404.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class StandInDownloads extends LocalServer {
    /** Latitude shift of every mesh node, arc-seconds (the .par dB column). */
    public static final double DB = 0.1;
    /** Longitude shift of every mesh node, arc-seconds (the .par dL column). */
    public static final double DL = -0.2;
    /** Height shift of every mesh node, metres (the .par dH column). */
    public static final double DH = 0.05;
    /** Mesh nodes listed beyond the cell holding the position, on each side (3 cells: about 14 km by 17 km). */
    public static final int MARGIN = 3;

    /** Paths (as requested, without the query) to answer with 404 Not Found instead. */
    public final Set<String> missing = Collections.synchronizedSet(new HashSet<String>());
    /** The firmware versions on the firmware host, oldest first. */
    public final List<String> versions = Collections.synchronizedList(new ArrayList<>(List.of("2.0.1", "2.1.0")));
    /** The path of every request received, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private static byte[] grid240;
    private static byte[] grid220;

    private final double latitude;
    private final double longitude;
    private byte[] zip;

    /** Listens on a free port of 127.0.0.1; the parameter files cover the meshes around latitude, longitude. */
    public StandInDownloads(double latitude, double longitude) throws IOException {
        this.latitude = latitude;
        this.longitude = longitude;
        accept("StandInDownloads");
    }

    /** The geoid height of the served grids, metres: a plane of 37 m at 35°N 135°E, falling north, rising east. */
    public static double geoidHeight(double lat, double lon) {
        // The served grids hold this plane, where the geoid heights of the published grids vary
        // irregularly from point to point.
        return 37.0 - 0.8 * (lat - 35.0) + 0.5 * (lon - 135.0);
    }

    /** The JIS mesh code (8 digits, as the .par files list them) of the node at latitude i/24°, longitude j/16°. */
    public static int meshCode(int i, int j) {
        int lat = i * 5; // half minutes of latitude
        int lon = j * 5; // 0.75 minutes of longitude
        return ((lat / 80) * 100 + lon / 80 - 100) * 10000 + (lat % 80 / 10) * 1000 + (lon % 80 / 10) * 100
                + (lat % 10) * 10 + lon % 10;
    }

    /**
     * The whole geoid grid file (shared, not to be changed): the JPGEO2024 extent (15-50°N, 120-160°E, 1601 x 2101
     * values) or, for version 220, GSIGEO 2011's (20-50°N, 120-150°E, 1201 x 1801 values).
     */
    public static synchronized byte[] geoidFile(int version) {
        byte[] file = version == 220 ? grid220 : grid240;
        if (file == null) {
            double minLat = version == 220 ? 20 : 15;
            int cols = ((version == 220 ? 150 : 160) - 120) * 40 + 1;
            int rows = (int) ((50 - minLat) * 60 + 1);
            file = new byte[rows * cols * 4];
            for (int row = 0, at = 0; row < rows; row++) {
                for (int col = 0; col < cols; col++, at += 4) {
                    int v = (int) Math.round(geoidHeight(minLat + row / 60.0, 120 + col / 40.0) * 10000);
                    file[at] = (byte) v;
                    file[at + 1] = (byte) (v >> 8);
                    file[at + 2] = (byte) (v >> 16);
                    file[at + 3] = (byte) (v >> 24);
                }
            }
            if (version == 220) grid220 = file; else grid240 = file;
        }
        return file;
    }

    /** The parameter file's text: its header and one row per mesh node around the position, CRLF line ends. */
    public String parText() {
        StringBuilder text = new StringBuilder();
        String[] header = {
                "JGD2011 semi-dynamic correction parameters " + fiscalYear() + " (stand-in)",
                "Version 1.0.0",
                "Valid from April 1 " + fiscalYear() + " to March 31 " + (fiscalYear() + 1),
                "Grid: 2.5 minutes of latitude by 3.75 minutes of longitude, nodes named by JIS mesh code",
                "Nodes: " + (2 * MARGIN + 2) + " x " + (2 * MARGIN + 2) + " around latitude " + latitude + " longitude "
                        + longitude,
                "",
                "dB: latitude shift, seconds of arc, north positive",
                "dL: longitude shift, seconds of arc, east positive",
                "dH: height shift, metres, up positive",
                "Shift: position at this epoch minus position at the reference epoch;",
                "subtract it from a position observed now to get the reference-epoch position",
                "",
                "Made by standin.StandInDownloads",
                "",
                "",
                "MeshCode dB(sec)  dL(sec) dH(m)"};
        for (String line : header) text.append(line).append("\r\n");
        int i0 = (int) Math.floor(latitude * 24);
        int j0 = (int) Math.floor(longitude * 16);
        for (int i = i0 - MARGIN; i <= i0 + 1 + MARGIN; i++) {
            for (int j = j0 - MARGIN; j <= j0 + 1 + MARGIN; j++) {
                // Every node gets the same DB, DL and DH here, and only the nodes around one
                // position are listed; the published parameter files cover all of Japan, with
                // shifts that differ from node to node.
                text.append(String.format(Locale.US, "%08d %10.5f %10.5f %10.5f\r\n", meshCode(i, j), DB, DL, DH));
            }
        }
        return text.toString();
    }

    /** The served zip: one entry SemiDyna<year>.par holding parText(). */
    public synchronized byte[] parZip() throws IOException {
        if (zip == null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(bytes)) {
                out.putNextEntry(new ZipEntry("SemiDyna" + fiscalYear() + ".par"));
                out.write(ascii(parText()));
                out.closeEntry();
            }
            zip = bytes.toByteArray();
        }
        return zip;
    }

    /**
     * A firmware image: its first line "<name> <version>", then 40000 bytes of a sequence seeded by the line (the
     * same image for the same name and version).
     */
    public static byte[] firmwareImage(String name, String version) {
        byte[] head = ascii(name + " " + version + "\n");
        byte[] image = new byte[head.length + 40000];
        new java.util.Random((name + version).hashCode()).nextBytes(image);
        System.arraycopy(head, 0, image, 0, head.length);
        return image;
    }

    /** A folder listing linking each version's folder under the path. */
    private String listing(String path) {
        StringBuilder page = new StringBuilder("<html><body><pre>\n<a href=\"../\">../</a>\n");
        synchronized (versions) {
            for (String version : versions) {
                page.append("<a href=\"").append(path).append(version).append("/\">").append(version).append("/</a>\n");
            }
        }
        return page.append("</pre></body></html>\n").toString();
    }

    /** The year of the parameter period (April 1 to March 31, Japan time) holding now. */
    private static int fiscalYear() {
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        return now.get(Calendar.MONTH) < Calendar.APRIL ? now.get(Calendar.YEAR) - 1 : now.get(Calendar.YEAR);
    }

    @Override
    void serve(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        StringBuilder head = new StringBuilder();
        int b;
        while (head.length() < 4 || !head.substring(head.length() - 4).equals("\r\n\r\n")) {
            if ((b = in.read()) < 0 || head.length() > 65536) return;
            head.append((char) b);
        }
        String[] first = head.substring(0, head.indexOf("\r\n")).split(" ");
        if (first.length < 2 || !first[0].equals("GET") && !first[0].equals("HEAD")) {
            reply(out, "400 Bad Request", "text/plain", ascii("400 Bad Request\r\n"), true);
            return;
        }
        String path = first[1].replaceFirst("\\?.*", "");
        requests.add(path);
        byte[] body = null;
        String type = "application/octet-stream";
        if (!missing.contains(path)) {
            if (path.equals("/gps/geoid/jgeoid2024.1.bin")) body = geoidFile(240);
            else if (path.equals("/gps/geoid/jgeoid2.2.bin")) body = geoidFile(220);
            else if (path.matches("/common/[^/]+\\.zip")) {
                body = parZip();
                type = "application/zip";
            } else if (path.matches("/gnss/firmwareUpdate/((dgpro1s|Mosaic|Ethm)/)?")) {
                body = ascii(listing(path));
                type = "text/html";
            } else {
                java.util.regex.Matcher image = java.util.regex.Pattern
                        .compile("/[^/]+/firmwareUpdate/(?:(?:dgpro1s|Mosaic|Ethm)/)?(?:(?!ble/)([^/]+)/)?(?:ble/)?([^/]+\\.exe)")
                        .matcher(path);
                String version = image.matches() ? image.group(1) : null;
                if (image.matches() && (version == null ? !versions.isEmpty() : versions.contains(version))) {
                    body = firmwareImage(image.group(2), version != null ? version : versions.get(versions.size() - 1));
                }
            }
        }
        if (body == null) {
            reply(out, "404 Not Found", "text/plain", ascii("404 Not Found\r\n"), first[0].equals("GET"));
        } else {
            reply(out, "200 OK", type, body, first[0].equals("GET"));
        }
    }

    private static void reply(OutputStream out, String status, String type, byte[] body, boolean sendBody)
            throws IOException {
        out.write(ascii("HTTP/1.0 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n"));
        if (sendBody) out.write(body);
        out.flush();
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }
}
