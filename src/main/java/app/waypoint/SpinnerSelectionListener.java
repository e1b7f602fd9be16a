/*
 * Reacts to spinner selections in one of three ways, chosen by the mode given at construction, and
 * casts its three object references to different types in each mode. Mode 0 writes a height
 * derived from a waypoint into a text field. Mode 1 shows or hides the free-text receiver entry on
 * a ReceiverPanel, then rebuilds the antenna choices on an AntennaPanel from the resulting
 * receiver name. Every other mode forwards the position to MultiRoleHandler.onAntennaSelected.
 */
package app.waypoint;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import app.net.http.MultiRoleHandler;
import gpx.Waypoint;
import java.util.Locale;

/**
 * Spinner item selection handler for the waypoint, receiver and antenna choices.
 */
public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final int mode;
    public final Object dialogRef;
    public final Object dataRef;
    public final Object viewRef;

    /**
     * The first argument is stored in dialogRef and the third in viewRef, so callers must pass
     * them in that order for the casts in onItemSelected to succeed.
     */
    public SpinnerSelectionListener(Object view, Object data, Object dialog, int type) {
        mode = type;
        dialogRef = view;
        dataRef = data;
        viewRef = dialog;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (mode) {
            case 0: {
                Waypoint waypoint = (Waypoint) dataRef;
                if (waypoint != null) {
                    double height;
                    // Position 0 shows the waypoint's ellipsoid height. Any other position shows
                    // ele minus the antenna height note: ele 12.5 with note 1.5 gives "11.000"
                    // after the US-locale three-decimal format.
                    if (position == 0) {
                        height = waypoint.ellipsoidHeight();
                    } else {
                        height = waypoint.ele - waypoint.antennaHeightNote;
                    }

                    ((EditText) viewRef).setText(String.format(Locale.US, "%.3f", Double.valueOf(height)));
                }
                return;
            }
            case 1: {
                TextView textView = (TextView) view;
                // The selected view can be null, and then neither panel is touched.
                if (textView != null) {
                    if (textView.getText().toString().indexOf("Other") >= 0) {
                        ReceiverPanel receiverPanel = (ReceiverPanel) dialogRef;
                        receiverPanel.container.setVisibility(View.VISIBLE);
                        String[] names = (String[]) dataRef;
                        String current = receiverPanel.nameInput.getText().toString();
                        // clear the field when it still holds one of the listed names
                        for (int i = 0; i < names.length; i++) {
                            if (names[i].equals(current)) {
                                receiverPanel.nameInput.setText("");
                                break;
                            }
                        }

                        receiverPanel.nameInput.requestFocus();
                    } else {
                        // A listed receiver hides the free-text container and copies the adapter's
                        // item at this position into the name field.
                        ReceiverPanel receiverPanel = (ReceiverPanel) dialogRef;
                        receiverPanel.container.setVisibility(View.GONE);
                        String value = (String) receiverPanel.receiverSpinner.getAdapter().getItem(position);
                        receiverPanel.nameInput.setText(value);
                    }

                    // Runs after both branches, so the antenna list is always rebuilt from
                    // whatever name the field now holds, whether typed or copied.
                    ReceiverPanel receiverPanel = (ReceiverPanel) dialogRef;
                    AntennaPanel antennaPanel = (AntennaPanel) viewRef;
                    receiverPanel.setupFields(antennaPanel);
                    String fullName = receiverPanel.nameInput.getText().toString();
                    antennaPanel.populateAntennas(fullName);
                }
                return;
            }
            default:
                MultiRoleHandler multiRoleHandler = (MultiRoleHandler) dialogRef;
                multiRoleHandler.onAntennaSelected((View) viewRef, position);
                return;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
