/*
 * Applies the values typed into one of two dialogs when a button is clicked, with the mode fixed
 * by the constructor used and the same fields holding different inputs in each mode. Mode 0 parses
 * the waypoint editor and converts the typed coordinates to latitude and longitude. It then
 * applies an optional geoid correction, writes the result into a new or selected waypoint of the
 * activity's document and stores the elevation type in preferences. Mode 1 copies the raw log
 * header inputs into fixed byte buffers of a RawLogHeader, saves the header to the default shared
 * preferences and then notifies the location service.
 */
package app.waypoint;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import app.base.CallbackHolder;
import app.coords.GeoPoint;
import app.gnss.RawLogHeader;
import app.gnss.GeoPosition;
import app.maps.parcel.GridCoord;
import app.misc.DispatchHolder;
import app.net.http.MultiRoleHandler;
import app.tiles.NumberParser;
import app.waypoint2.CoordinateConfig;
import app.waypoint2.GaussKruger;
import app.waypoint2.GeoidGrid;
import gpx.GpxDocument;
import gpx.Waypoint;

import java.util.Locale;

import jp.garmerix.drgps.DrGPSLocationService;
import jp.garmerix.drgps.MainActivity;
import jp.garmerix.drgps.WayPointEditActivity;

/**
 * Click handler for the waypoint edit dialog and the raw log header dialog.
 */
public final class WayPointDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object dialogHost;
    public final Object pickerSource;
    public final EditText nameInput;
    public final EditText commentInput;
    public final EditText latInput;
    public final EditText lonInput;
    public final EditText elevationInput;
    public final EditText heightInput;
    public final Object dataTarget;
    public final KeyEvent.Callback target;
    public final Spinner typeSpinner;
    public final EditText numberInput;
    public final KeyEvent.Callback contextRef;

    /**
     * Waypoint editor mode: the elevation-source spinner is kept in pickerSource and the
     * generation spinner in contextRef, and onClick reads both back with casts.
     */
    public WayPointDialogListener(CallbackHolder holder, EditText latField, EditText lonField, EditText eleField, EditText hgtField, Waypoint waypoint, WayPointEditActivity activity, EditText nameField, EditText commentField, Spinner coordType, EditText numberField, Spinner eleSrc, Spinner geoSrc) {
        mode = 0;
        dialogHost = holder;
        latInput = latField;
        lonInput = lonField;
        elevationInput = eleField;
        heightInput = hgtField;
        dataTarget = waypoint;
        target = activity;
        nameInput = nameField;
        commentInput = commentField;
        typeSpinner = coordType;
        numberInput = numberField;
        pickerSource = eleSrc;
        contextRef = geoSrc;
    }

    /**
     * Raw log header mode: latInput, lonInput, elevationInput, heightInput, nameInput,
     * commentInput and numberInput hold the session, point number, point name, receiver name,
     * receiver serial, antenna type and antenna serial inputs, and target holds the antenna
     * measure field.
     */
    public WayPointDialogListener(MultiRoleHandler handler, RawLogHeader packet, EditText sessionField, EditText pointNumField, EditText pointNameField, EditText receiverNameField, EditText receiverSerialField, EditText antennaTypeField, EditText antennaSerialField, EditText antennaMeasureField, ArrayAdapter<String> intervalSource, Spinner intervalSpinner, MainActivity mainActivity) {
        mode = 1;
        dialogHost = handler;
        dataTarget = packet;
        latInput = sessionField;
        lonInput = pointNumField;
        elevationInput = pointNameField;
        heightInput = receiverNameField;
        nameInput = receiverSerialField;
        commentInput = antennaTypeField;
        numberInput = antennaSerialField;
        target = antennaMeasureField;
        pickerSource = intervalSource;
        typeSpinner = intervalSpinner;
        contextRef = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (mode) {
            case 0: {
                double lat = NumberParser.parseDouble(latInput.getText().toString());
                double lon = NumberParser.parseDouble(lonInput.getText().toString());
                double ele = NumberParser.parseDouble(elevationInput.getText().toString());
                double antennaHeight = NumberParser.parseDouble(heightInput.getText().toString());
                Waypoint original = (Waypoint) dataTarget;
                if (original != null) {
                    original.time.getTime();
                } else {
                    System.currentTimeMillis();
                }

                WayPointEditActivity activity = (WayPointEditActivity) target;
                String name = nameInput.getText().toString();
                String pointNumber = commentInput.getText().toString();
                int coordType = typeSpinner.getSelectedItemPosition();
                String zoneText = numberInput.getText().toString();
                Spinner eleTypeSpinner = (Spinner) pickerSource;
                int eleType = eleTypeSpinner.getSelectedItemPosition();
                CallbackHolder holder = (CallbackHolder) dialogHost;
                // Generation position 0 is mapped to 3, so positions 0 and 3 both store
                // Waypoint.datumName() as coordGeneration.
                int generation = ((Spinner) contextRef).getSelectedItemPosition();
                if (generation == 0) {
                    generation = 3;
                }

                // Only -2 or a non-negative index goes on. Any other value, such as -1, skips the
                // edit but still saves the elevation type below.
                int index = activity.selectedIndex;
                if (index == -2 || index >= 0) {
                    GpxDocument document = activity.waypoints;
                    // For -2 this bound always holds, while an existing index must lie inside the
                    // document.
                    if (index < document.size()) {
                        Waypoint waypoint;
                        // -2 means a new waypoint is being added
                        if (activity.selectedIndex == -2) {
                            waypoint = new Waypoint();
                            document.add(waypoint);
                        } else {
                            waypoint = (Waypoint) document.get(activity.selectedIndex);
                        }

                        // Name, point number and coordinate type are written even for waypoints
                        // whose position is kept below because they have satellites.
                        waypoint.coordType = (short) coordType;
                        waypoint.coordSystem = 0;
                        waypoint.name = name;
                        waypoint.pointNumber = NumberParser.parseCount(pointNumber);
                        // Type 0 means the two inputs are already decimal degrees, and they pass
                        // through unchanged.
                        if (coordType != 0) {
                            if (coordType == 1) {
                                // Type 1 inputs are converted from DMS to degrees by
                                // DispatchHolder.dmsToDegrees.
                                lat = DispatchHolder.dmsToDegrees(lat);
                                lon = DispatchHolder.dmsToDegrees(lon);
                            } else if (coordType == 2) {
                                GeoPoint point = new GeoPoint();
                                // Type 2 reads the two inputs as grid values and the zone text as
                                // an extracted prefix plus the rest. These build a four-part
                                // string: zone "54S" with prefix "54" gives the parts 54, S, and
                                // the two typed numbers.
                                String zone = NumberParser.normalizeText(zoneText).trim();
                                String zoneNumber = NumberParser.extractPrefix(zone);
                                String utm = zoneNumber + " " + zone.substring(zoneNumber.length()) + " " + lat + " " + lon;
                                point.latitude = 0.0D;
                                point.longitude = 0.0D;
                                String[] parts = utm.split(" ");
                                // setUtm runs only when there are exactly four non-empty parts. An
                                // empty band, or a band containing a space, leaves the point at
                                // 0.0, 0.0, while the typed grid values and zone are still stored.
                                if (parts.length == 4 && parts[0].length() != 0 && parts[1].length() != 0 && parts[2].length() != 0 && parts[3].length() != 0) {
                                    point.setUtm(Integer.parseInt(parts[0]), parts[1].toUpperCase(Locale.ENGLISH).charAt(0), Double.parseDouble(parts[2]), Double.parseDouble(parts[3]));
                                }

                                waypoint.gridX = lat;
                                waypoint.gridY = lon;
                                waypoint.utmZone = zone;
                                lat = point.latitude;
                                lon = point.longitude;
                            } else {
                                // Positions 3 and above are all stored as type 3 with a
                                // Gauss-Kruger system number of position minus 2, so position 5
                                // uses system 3. The typed values are kept as gridX and gridY and
                                // replaced by the inverse projection.
                                waypoint.coordType = 3;
                                int system = coordType - 2;
                                waypoint.coordSystem = (short) system;
                                GeoPoint projected = GaussKruger.inverseProject(lat, lon, system);
                                waypoint.gridX = lat;
                                waypoint.gridY = lon;
                                lat = projected.latitude;
                                lon = projected.longitude;
                            }
                        }

                        DispatchHolder coordSetting = activity.coordSetting;
                        double geoidHeight;
                        // With the geoid setting enabled, the elevation data is loaded before
                        // distanceTo computes the geoid height at the converted position;
                        // otherwise the height is 0.
                        if (((CoordinateConfig) coordSetting.fourth).enabled) {
                            coordSetting.loadElevationData();
                            geoidHeight = coordSetting.distanceTo(lat, lon);
                        } else {
                            geoidHeight = 0.0D;
                        }

                        // 999.0 is treated as "no geoid value"
                        if (eleType == 0 && geoidHeight != 999.0D) {
                            // Elevation type 0 means the typed value is an ellipsoid height;
                            // subtracting the geoid height gives the orthometric value that is
                            // stored.
                            ele -= geoidHeight;
                        }

                        // A waypoint with a positive satellite count keeps its stored position,
                        // heights and datum, and only waypoints with zero or fewer satellites take
                        // the typed values.
                        if (waypoint.satCount <= 0) {
                            waypoint.lat = lat;
                            waypoint.lon = lon;
                            waypoint.geoidHeight = geoidHeight;
                            // The stored elevation includes the antenna height, so 10.0 typed with
                            // a 1.5 antenna height becomes 11.5. SpinnerSelectionListener
                            // subtracts antennaHeightNote again for display.
                            waypoint.ele = ele + antennaHeight;
                            waypoint.antennaHeightNote = antennaHeight;
                            // The dataset name is recorded only for a real geoid value. A disabled
                            // setting or the 999.0 marker resets the stored geoid height to 0.
                            if (((CoordinateConfig) coordSetting.fourth).enabled && geoidHeight != 999.0D) {
                                waypoint.geoidSystem = GeoidGrid.getDatasetName();
                            } else {
                                waypoint.geoidHeight = 0.0D;
                            }

                            // Generation 3 (including position 0, mapped above) stores
                            // Waypoint.datumName(), 1 stores "The current", and any other position
                            // stores "Unknown".
                            waypoint.coordGeneration = generation == 3 ? Waypoint.datumName()
                                    : generation == 1 ? "The current" : "Unknown";
                            // The measured antenna height is the note minus the antenna constant:
                            // 1.5 with a constant of 0.1 gives 1.4.
                            waypoint.antennaHeightMesure = waypoint.antennaHeightNote - waypoint.antennaHeightConst;
                        }

                        DispatchHolder converter = waypoint.converter;
                        // When the waypoint has a converter, its config takes the new coordinate
                        // type and system, so the base station's grid coordinates are recomputed
                        // in that system.
                        if (converter != null) {
                            CoordinateConfig config = (CoordinateConfig) converter.fourth;
                            config.coordType = waypoint.coordType;
                            config.coordSystem = waypoint.coordSystem;
                            GeoPosition baseStation = waypoint.baseStation;
                            if (baseStation != null) {
                                baseStation.updateGrid(converter);
                                GeoPosition station = waypoint.baseStation;
                                DispatchHolder stationConverter = waypoint.converter;
                                double[] geodetic = station.geodetic;
                                // formatCoordinates returns grid x and y as text, which is parsed
                                // into the station's numeric grid fields, and the zone is taken
                                // from the config.
                                GridCoord grid = stationConverter.formatCoordinates(geodetic[0], geodetic[1]);
                                station.gridX = NumberParser.parseDouble(grid.x);
                                station.gridY = NumberParser.parseDouble(grid.y);
                                station.zone = ((CoordinateConfig) stationConverter.fourth).getZone();
                            }
                        }

                        // Refreshing the list, marking the activity modified and resetting the
                        // selection to -1 ends the edit.
                        activity.waypointAdapter.notifyDataSetChanged();
                        activity.modified = true;
                        activity.selectedIndex = -1;
                    }
                }

                // The elevation type is saved even when no waypoint changed, and only when the
                // holder's dialog exists, because its context opens the default preferences.
                int savedEleType = eleTypeSpinner.getSelectedItemPosition();
                Dialog dialog = (AlertDialog) holder.dialog;
                if (dialog != null) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(dialog.getContext()).edit();
                    editor.putInt("eleType", savedEleType);
                    editor.commit();
                }
                return;
            }
            default: {
                // Every mode other than 0 is the raw log header dialog, where each text input is
                // written into its fixed-size buffer of the packet.
                RawLogHeader packet = (RawLogHeader) dataTarget;
                String session = latInput.getText().toString();
                byte[] sessionBuffer = packet.session;
                // Each fixed buffer is cleared before copying so shorter text leaves no old bytes.
                // The copy uses the platform charset and truncates encoded text that is longer than
                // the buffer.
                RawLogHeader.clearBytes(sessionBuffer);
                byte[] sessionBytes = session.getBytes();
                System.arraycopy(sessionBytes, 0, sessionBuffer, 0, Math.min(sessionBytes.length, sessionBuffer.length));
                String pointNum = lonInput.getText().toString();
                byte[] pointNumberBuffer = packet.pointNumber;
                RawLogHeader.clearBytes(pointNumberBuffer);
                byte[] pointNumBytes = pointNum.getBytes();
                System.arraycopy(pointNumBytes, 0, pointNumberBuffer, 0, Math.min(pointNumBytes.length, pointNumberBuffer.length));
                String pointName = elevationInput.getText().toString();
                byte[] pointNameBuffer = packet.pointName;
                RawLogHeader.clearBytes(pointNameBuffer);
                byte[] pointNameBytes = pointName.getBytes();
                System.arraycopy(pointNameBytes, 0, pointNameBuffer, 0, Math.min(pointNameBytes.length, pointNameBuffer.length));
                String receiverName = heightInput.getText().toString();
                byte[] receiverNameBuffer = packet.receiverName;
                RawLogHeader.clearBytes(receiverNameBuffer);
                byte[] receiverNameBytes = receiverName.getBytes();
                System.arraycopy(receiverNameBytes, 0, receiverNameBuffer, 0, Math.min(receiverNameBytes.length, receiverNameBuffer.length));
                String receiverSerial = nameInput.getText().toString();
                byte[] receiverSerialBuffer = packet.receiverSerial;
                RawLogHeader.clearBytes(receiverSerialBuffer);
                byte[] receiverSerialBytes = receiverSerial.getBytes();
                System.arraycopy(receiverSerialBytes, 0, receiverSerialBuffer, 0, Math.min(receiverSerialBytes.length, receiverSerialBuffer.length));
                // The antenna type goes through setAntennaType instead of a direct buffer copy,
                // and getAntennaType reads it back when it is saved.
                packet.setAntennaType(commentInput.getText().toString());
                String antennaSerial = numberInput.getText().toString();
                byte[] antennaSerialBuffer = packet.antennaSerial;
                RawLogHeader.clearBytes(antennaSerialBuffer);
                byte[] antennaSerialBytes = antennaSerial.getBytes();
                System.arraycopy(antennaSerialBytes, 0, antennaSerialBuffer, 0, Math.min(antennaSerialBytes.length, antennaSerialBuffer.length));
                packet.antennaHeight = NumberParser.parseDouble(((EditText) target).getText().toString());
                ArrayAdapter<String> intervals = (ArrayAdapter) pickerSource;
                // The interval is the adapter text at the selected spinner position, parsed as a
                // count and cast to byte, which keeps only the low eight bits. It is saved below
                // with & 0xFF, so values from 128 to 255 come back positive.
                packet.interval = (byte) NumberParser.parseCount((String) intervals.getItem(typeSpinner.getSelectedItemPosition()));

                MainActivity mainActivity = (MainActivity) contextRef;
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mainActivity).edit();
                // Each buffer is decoded with the platform charset and trimmed, which strips
                // leading and trailing characters at or below space so padding is not saved.
                editor.putString("RAW_HD_SESSION",  new String(packet.session).trim());
                editor.putString("RAW_HD_POINTNAME",  new String(packet.pointName).trim());
                editor.putString("RAW_HD_POINTNUM",  new String(packet.pointNumber).trim());
                editor.putString("NAVI_WAYPOINT_RCVNAME", new String(packet.receiverName).trim());
                editor.putString("NAVI_WAYPOINT_RCVSN", new String(packet.receiverSerial).trim());
                editor.putString("NAVI_WAYPOINT_ANT_TYPE", packet.getAntennaType());
                editor.putString("NAVI_WAYPOINT_ANTSN", new String(packet.antennaSerial).trim());
                editor.putFloat("NAVI_WAYPOINT_ANT_MESURE", (float) packet.antennaHeight);
                editor.putFloat("NAVI_WAYPOINT_ANT_CONST", (float) packet.antennaConstant);
                // The full antenna height saved here is the measured value plus the constant.
                editor.putFloat("NAVI_WAYPOINT_ANT_HEIGHT", (float) ((float) packet.antennaHeight + packet.antennaConstant));
                // Latitude, longitude and elevation are stored as floats, which keep about seven
                // significant digits.
                editor.putFloat("RAW_HD_LAT", (float) packet.latitude);
                editor.putFloat("RAW_HD_LON", (float) packet.longitude);
                editor.putFloat("RAW_HD_ELE", (float) packet.elevation);
                editor.putLong("RAW_HD_START_TIME", packet.startTime);
                editor.putInt("RAW_HD_INTERVAL", packet.interval & 0xFF);
                editor.commit();

                // The service is notified only after commit has written the preferences, and it is
                // passed the activity's pending raw log mode.
                DrGPSLocationService.notifyEvent(16777216, mainActivity.pendingRawLogMode);
                return;
            }
        }
    }
}
