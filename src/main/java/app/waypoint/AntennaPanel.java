/*
 * Holds the views of one antenna entry and fills its antenna spinner for a ReceiverPanel owner,
 * reading the owner's activity, settings and custom checkbox. The view fields must be bound before
 * populateAntennas is called, since it reads valueInput and replaces antennaSpinner's adapter and
 * listener.
 */
package app.waypoint;

import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.datalog.ui.SpinnerItemListener;

import jp.garmerix.drgps.myzox.R;

public final class AntennaPanel {
	public final ReceiverPanel owner;

	public LinearLayout container;
	public EditText offsetInput;
	public EditText heightInput;
	public TextView totalText;
	public Spinner antennaSpinner;
	public EditText valueInput;
	public ImageView iconView;

	public boolean customAntenna;

	public AntennaPanel(ReceiverPanel owner) {
		this.owner = owner;
		this.customAntenna = false;
	}

	public final void populateAntennas(String defaultAntenna) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(owner.activity, R.layout.spinner_dropdown_item);
		String[] defaults = owner.activity.getResources().getStringArray(R.array.allAntenna);
		String[] list = defaults;
		// Outside custom mode, a non-GNSS survey with the custom box checked offers only the given
		// antenna and "Other".
		if (!customAntenna && !owner.settings.surveyType.equals("GNSS") && owner.customCheck.isChecked()) {
			list = new String[] { defaultAntenna, "Other" };
		}
		adapter.addAll(list);
		antennaSpinner.setAdapter(adapter);

		int i;
		for (i = 0; i < list.length; i++) {
			if (list[i].equals(valueInput.getText().toString())) {
				antennaSpinner.setSelection(i);
				break;
			}
		}
		// No entry matched the typed value, so the last entry is chosen, e.g. "Other" in the
		// two-item list; the length check guards an empty array.
		if (i == list.length && list.length > 0) {
			antennaSpinner.setSelection(list.length - 1);
		}

		antennaSpinner.setOnItemSelectedListener(new SpinnerItemListener(this, 2, list));
	}
}
