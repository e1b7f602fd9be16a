package report;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import app.tiles.NumberParser;
import app.waypoint2.WaypointSettings;
import gpx.GpxDocument;
import gpx.Waypoint;
import jp.garmerix.drgps.myzox.R;

/**
 * Writes the waypoints of a GPX file as an HTML survey report next to it: the field book (the
 * observation of each point: time, epochs, receiver, antenna and its height) or, with kibo, the
 * record book (the resulting position of each point: latitude, longitude, heights, grid
 * coordinates and their spread). The waypoint editor views or shares the file export returns.
 */
public final class ReportExporter {
    public final Context context;
    public final boolean kibo;

    public ReportExporter(Context context, boolean kibo) {
        this.context = context;
        this.kibo = kibo;
    }

    public final File export(File gpx) throws Exception {
        GpxDocument document = new GpxDocument();
        // Loads the waypoints and the survey settings read below.
        document.load(gpx.getPath(), false);
        WaypointSettings survey = document.getSurvey();

        String title = context.getString(kibo ? R.string.kibo : R.string.syubo);
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\">\n<title>")
                .append(escape(gpx.getName())).append(" ").append(escape(title)).append("</title>\n")
                .append("<style>table{border-collapse:collapse}td,th{border:1px solid #888;padding:2px 6px}</style>\n")
                .append("</head>\n<body>\n<h1>").append(escape(title)).append("</h1>\n<p>")
                .append(escape(gpx.getName()));
        // A file without survey settings leaves out the session and observer lines.
        if (survey != null) {
            html.append("<br>Session ").append(escape(survey.session))
                    .append("<br>Observer ").append(escape(survey.workerName));
        }
        html.append("</p>\n<table>\n");
        if (kibo) {
            row(html, "th", "No.", "Name", "Latitude", "Longitude", "Ellipsoid height", "Geoid height",
                    "Elevation", "Grid X", "Grid Y", "Zone", "Horizontal SD", "Vertical SD", "Fix");
        } else {
            row(html, "th", "No.", "Name", "Start", "End", "Epochs", "Interval", "Satellites", "PDOP",
                    "Receiver", "Receiver S/N", "Antenna", "Antenna S/N", "Antenna height", "Fix");
        }
        // Header and data cells must stay in the same order and number for each report kind.
        for (int i = 0; i < document.size(); i++) {
            Waypoint w = (Waypoint) document.get(i);
            if (kibo) {
                // Coordinate type 3 shows the coordinate system number and type 2 the UTM zone;
                // any other type leaves the cell blank.
                String zone = w.coordType == 3 ? Short.toString(w.coordSystem) : w.coordType == 2 ? w.utmZone : "";
                row(html, "td", Integer.toString(w.pointNumber), w.name,
                        String.format("%.9f", Double.valueOf(w.lat)), String.format("%.9f", Double.valueOf(w.lon)),
                        String.format("%.3f", Double.valueOf(w.ellipsoidHeight())),
                        String.format("%.3f", Double.valueOf(w.geoidHeight)),
                        String.format("%.3f", Double.valueOf(w.ele - w.antennaHeightNote)),
                        String.format("%.3f", Double.valueOf(w.gridX)), String.format("%.3f", Double.valueOf(w.gridY)),
                        zone, String.format("%.4f", Double.valueOf(w.stddevDistanceMeter)),
                        String.format("%.4f", Double.valueOf(w.stddevHeightMeter)), w.fix);
            } else {
                row(html, "td", Integer.toString(w.pointNumber), w.name, w.startTime, w.endTime,
                        Short.toString(w.epochs), String.format("%.1f", Float.valueOf(w.epochInterval)),
                        Byte.toString(w.satCount), String.format("%.1f", Float.valueOf(w.pdop)),
                        w.receiverName, w.receiverSerial, w.antennaType, w.antennaSerial,
                        String.format("%.3f", Double.valueOf(w.antennaHeightNote)), w.fix);
            }
        }
        html.append("</table>\n</body>\n</html>\n");

        // Example: "site.gpx" gives "site_kibo.html" or "site_syubo.html" in the same folder.
        String name = gpx.getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name that only starts with a dot, such as ".gpx", whole:
        // ".gpx_kibo.html".
        File out = new File(gpx.getParentFile(), (dot > 0 ? name.substring(0, dot) : name)
                + (kibo ? "_kibo.html" : "_syubo.html"));
        NumberParser.writeText(out.getPath(), html.toString());
        return out;
    }

    private static void row(StringBuilder html, String cell, String... values) {
        html.append("<tr>");
        for (String value : values) {
            // Every cell is escaped, so names and notes containing <, & or quotes cannot break the
            // table.
            html.append('<').append(cell).append('>').append(escape(value)).append("</").append(cell).append('>');
        }
        html.append("</tr>\n");
    }

    private static String escape(String text) {
        if (text == null) {
            // Missing fields become empty cells instead of the text "null".
            return "";
        }
        // & is replaced first; otherwise the & in the entities added next would be escaped again.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
