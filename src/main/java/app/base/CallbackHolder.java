package app.base;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.inspect.handlers.PositionModeListener;
import app.misc.DispatchHolder;
import app.waypoint.SpinnerSelectionListener;
import app.waypoint.SurveyDialog;
import app.waypoint.WayPointDialogListener;
import app.waypoint2.CoordinateConfig;
import gpx.Waypoint;
import jp.garmerix.drgps.WayPointEditActivity;
import jp.garmerix.drgps.myzox.R;
import java.util.Locale;

/**
 * Builder of the waypoint edit dialog (kind 29) of the waypoint file editor. show() opens it for
 * a waypoint, or for a new one when the waypoint is null; WayPointDialogListener applies it on OK.
 * The coordinate type spinner (PositionModeListener kind 1) shows the zone row and rewrites the
 * position in the chosen system through the converter.
 */
public final class CallbackHolder {
    public final int kind;
    /** The dialog while it is open; OK reads its context to keep the height type. */
    public AlertDialog dialog;
    /** The UTM zone row, shown only for coordinate type 2. */
    public LinearLayout zoneLayout;
    /** Coordinate converter (DispatchHolder kind 19) the coordinate type spinner works with. */
    public final DispatchHolder converter = new DispatchHolder(19);

    public CallbackHolder(int kind) {
        this.kind = kind;
    }

    /**
     * coordType is the coordinate spinner position: 0 degrees, 1 DMS, 2 UTM, 3 and on the plane
     * rectangular zones 1 to 19.
     */
    public final void show(WayPointEditActivity activity, Waypoint waypoint, int coordType) {
        ((CoordinateConfig) converter.fourth).load(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.wp_edit_dialog, null, false);
        EditText nameEdit = (EditText) view.findViewById(R.id.edtName);
        EditText numberEdit = (EditText) view.findViewById(R.id.edtPointNumber);
        Spinner coordSpinner = (Spinner) view.findViewById(R.id.spnCoordType);
        // Kept in a field because PositionModeListener gets this holder and shows or hides the row
        // when the type changes.
        zoneLayout = (LinearLayout) view.findViewById(R.id.lyzone);
        EditText zoneEdit = (EditText) view.findViewById(R.id.edtZone);
        TextView latLabel = (TextView) view.findViewById(R.id.txtLat);
        TextView lonLabel = (TextView) view.findViewById(R.id.txtLon);
        EditText latEdit = (EditText) view.findViewById(R.id.edtLat);
        EditText lonEdit = (EditText) view.findViewById(R.id.edtLon);
        Spinner eleSpinner = (Spinner) view.findViewById(R.id.spnEleType);
        EditText eleEdit = (EditText) view.findViewById(R.id.edtEle);
        EditText antennaEdit = (EditText) view.findViewById(R.id.edtAntennaHeight);
        Spinner genSpinner = (Spinner) view.findViewById(R.id.spnGen);

        // The same coordinate choices as the SIMA import: degrees, DMS, UTM, then the plane zones.
        ArrayAdapter<String> coordAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item);
        coordAdapter.add(activity.getString(R.string.latlon_type_default));
        coordAdapter.add("DMS(dddmmss.ssss)");
        coordAdapter.add("UTM");
        // The zones follow the three fixed entries, so zone n sits at position n + 2, the same
        // numbering as coordType.
        coordAdapter.addAll(activity.getResources().getStringArray(R.array.junitNum));
        coordAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        coordSpinner.setAdapter(coordAdapter);

        ArrayAdapter<String> eleAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item);
        eleAdapter.addAll(activity.getResources().getStringArray(R.array.eleType));
        eleAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        eleSpinner.setAdapter(eleAdapter);

        // Position 0 is stored as generation 3 (the surveyed datum), 1 as the current position.
        ArrayAdapter<String> genAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item);
        String[] generation = activity.getResources().getStringArray(R.array.positionInfo);
        // Entry 0 of positionInfo is not offered; the spinner shows entries 1 and 2.
        genAdapter.add(generation[1]);
        genAdapter.add(generation[2]);
        genAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        genSpinner.setAdapter(genAdapter);

        if (waypoint != null) {
            nameEdit.setText(waypoint.name);
            numberEdit.setText(Integer.toString(waypoint.pointNumber));
            // Locale.US keeps a period as the decimal mark on every device locale, so 1.5 shows as
            // "1.500".
            antennaEdit.setText(String.format(Locale.US, "%.3f", Double.valueOf(waypoint.antennaHeightNote)));
            // Any other value, null included, selects position 0.
            genSpinner.setSelection("The current".equals(waypoint.coordGeneration) ? 1 : 0);
        } else {
            // A new point proposes the next name after the last one, "P12" giving "P13".
            if (activity.waypoints.size() > 0) {
                String name = ((Waypoint) activity.waypoints.get(activity.waypoints.size() - 1)).name;
                int num = SurveyDialog.parseTrailingNumber(name);
                // When the result is -1 or less the last name is offered unchanged.
                nameEdit.setText(num > -1 ? SurveyDialog.stripTrailingDigits(name) + (num + 1) : name);
            }
            // For a new point the point number field stays empty.
            antennaEdit.setText("0.000");
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        int eleType = prefs.getInt("eleType", 1);
        // A stored eleType outside the list falls back to position 1, the same as when none is
        // stored.
        eleSpinner.setSelection(eleType < 0 || eleType >= eleAdapter.getCount() ? 1 : eleType);
        eleSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(eleSpinner, waypoint, eleEdit, 0));

        // An out-of-range coordType opens the dialog in degrees, position 0.
        coordSpinner.setSelection(coordType < 0 || coordType >= coordAdapter.getCount() ? 0 : coordType);
        coordSpinner.setOnItemSelectedListener(new PositionModeListener(this, waypoint, latEdit, lonEdit, zoneEdit, latLabel, lonLabel, 1));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, 0);
        builder.setTitle(waypoint != null ? "Edit waypoint" : "New waypoint");
        builder.setView(view).setCancelable(true);
        builder.setPositiveButton("OK", new WayPointDialogListener(this, latEdit, lonEdit, eleEdit, antennaEdit, waypoint, activity,
                nameEdit, numberEdit, coordSpinner, zoneEdit, eleSpinner, genSpinner));
        // Cancel has no listener, so only OK applies what was typed.
        builder.setNegativeButton(android.R.string.cancel, null);
        // Each show builds a new dialog and replaces the previous reference.
        dialog = builder.create();
        dialog.show();
    }
}
