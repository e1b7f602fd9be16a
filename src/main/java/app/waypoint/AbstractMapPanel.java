/*
 * Holds the shared state of a map panel and saves part of it to the default SharedPreferences.
 * This includes the follow, auto-zoom and marker flags, the GPX target files and the output file.
 * addTargetFile and loadOutputFile load files into the two GpxDocument fields, call the
 * overridable change hooks, and (for targets) ask the main activity to refresh its target list.
 * saveState reads the camera through the abstract currentPosition and getZoom, then commits the
 * flags and the comma-joined target names. Subclasses supply position, zoom and refresh, and
 * override the empty hooks to redraw.
 */
package app.waypoint;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import app.mapview.MapLayer;
import app.mapview.MapListener;
import app.map.MapViewContract;
import app.waypoint2.MeshPackageList;
import gpx.GpxDocument;
import jp.garmerix.drgps.MainActivity;

import org.xml.sax.SAXException;

public abstract class AbstractMapPanel implements MapPanel, MapViewContract {

    /**
     * Static, so one value is shared by every panel instance.
     */
    public static LatLng lastLocation;

    public Context context;

    public MapLayer mapLayer;

    public MapListener mapSource;

    // Non-zero: the camera position is stored by saveState().
    public byte positionSaveMode = 1;

    public byte mapType = 0;

    public boolean loaded = false;

    public int zoomLevel = 0;

    public long lastUpdate = 0L;

    public boolean tracking = true;

    public MapPanelListener mainActivityRef = null;

    public final MeshPackageList gpsFilter = new MeshPackageList(1);

    /**
     * Accumulates every loaded target file: each new name is loaded with load(name, true), and an
     * empty name reloads it with load("", false).
     */
    public final GpxDocument targetFiles = new GpxDocument();

    public final GpxDocument outputFiles = new GpxDocument();

    public boolean showCurrentMarker = false;

    /**
     * An empty string means no output file; only loadOutputFile sets it.
     */
    public String outputFile = "";

    /**
     * Names in load order; used to skip duplicates and persisted comma-joined by saveState.
     */
    public final ArrayList<String> targetFilenames = new ArrayList<>();

    public boolean autoZoom = true;

    // An empty name clears all target files.
    public final void addTargetFile(String name, boolean redraw) throws IOException, ParseException,
            ParserConfigurationException, SAXException {
        // name must not be null, since equals is called on it. On the empty path the hook is
        // called without redraw before the name list is cleared.
        boolean isEmpty = name.equals("");
        if (isEmpty) {
            targetFiles.load(name, false);
            onTargetFilesChanged(false);
            targetFilenames.clear();
        } else if (targetFilenames.indexOf(name) == -1) {
            targetFiles.load(name, true);
            onTargetFilesChanged(redraw);
            // The name is added only after load returns, so a load that throws leaves it out and a
            // later call tries it again.
            targetFilenames.add(name);
        }
        // Runs on every path, including duplicates; the listener must be a MainActivity or the
        // cast throws ClassCastException.
        MapPanelListener listener = this.mainActivityRef;
        if (listener != null) {
            ((MainActivity) listener).updateTargetList();
        }
    }

    public final void loadOutputFile(String filename, boolean redraw) throws IOException, ParseException,
            ParserConfigurationException, SAXException {
        // A non-empty name shows the current marker and is remembered even when the file does not
        // exist yet; only an existing file is loaded before the hook runs with the caller's redraw
        // flag.
        if (!filename.equals("")) {
            showCurrentMarker = true;
            this.outputFile = filename;
            if (new File(filename).exists()) {
                outputFiles.load(filename, true);
            }
            onOutputFileChanged(redraw);
        } else {
            // An empty name hides the marker, clears the document and calls the hook without
            // redraw, whatever redraw was passed.
            showCurrentMarker = false;
            this.outputFile = "";
            outputFiles.load("", false);
            onOutputFileChanged(false);
        }
    }

    @Override
    public boolean hasTarget() {
        return false;
    }

    @Override
    public void setTargetName(String name) {}

    @Override
    public void setFollowMode(boolean follow) {
        this.tracking = follow;
    }

    @Override
    public void setAutoZoom(boolean enabled) {
        this.autoZoom = enabled;
    }

    /** Whether the map follows the live position. */
    @Override
    public void setShowCurrent(boolean show) {
        // Writes the same field as setFollowMode, so whichever of the two is called last decides
        // the value saveState stores.
        this.tracking = show;
    }

    /** A panel without a navigation target never follows one. */
    @Override
    public boolean isTracking() {
        // Ignores the tracking field; saveState persists the field, not this result.
        return false;
    }

    /**
     * The three hooks do nothing here; subclasses override them to redraw.
     */
    public void onOutputFileChanged(boolean redraw) {}

    public void onTargetFilesChanged(boolean redraw) {}

    public void refreshMarkers() {}

    public final void saveState() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        LatLng position = currentPosition();
        // The camera is stored only when the mode is non-zero and both coordinates are non-zero; a
        // position of (0.0, 139.7) is skipped and the previously saved values stay.
        if (positionSaveMode != 0) {
            double lat = position.latitude;
            if (lat != 0.0) {
                double lng = position.longitude;
                if (lng != 0.0) {
                    // Stored as float: near 35 degrees a float steps by about 4e-6 degrees, so the
                    // restored point can differ slightly.
                    editor.putFloat("lastLati", (float) lat);
                    editor.putFloat("lastLong", (float) lng);
                    editor.putFloat("zoom", getZoom());
                }
            }
        }
        editor.putBoolean("isShowCurMarker", showCurrentMarker);
        // Joins with commas and drops the trailing one: ["a.gpx", "b.gpx"] gives "a.gpx,b.gpx" and
        // an empty list gives "".
        String names = "";
        for (int i = 0; i < targetFilenames.size(); i++) {
            names = names + targetFilenames.get(i) + ",";
        }
        editor.putString("targetMakerFilenames", names.length() > 0 ? names.substring(0, names.length() - 1) : names);
        editor.putBoolean("naviAutoZoom", autoZoom);
        editor.putBoolean("tracking", tracking);
        // commit writes synchronously before returning.
        editor.commit();
    }

    public abstract LatLng currentPosition();

    public abstract float getZoom();

    public abstract void refresh();
}
