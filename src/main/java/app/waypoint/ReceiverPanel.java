/*
 * Backs a receiver and antenna settings form: it picks and shows the receiver in a spinner,
 * filling a default receiver and antenna from preferences when settings has neither, formats
 * antenna offset and measured height into two number fields guarded by a limit filter, and toggles
 * reference layouts from the mode spinner. Static helpers sum an antenna panel's two fields, look
 * up an antenna's height by exact name and map a receiver name to an image. activity, settings and
 * the view fields must be set before the instance methods run; two AntennaPanels share this object
 * as owner.
 */
package app.waypoint;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.text.InputFilter;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import widget.DispatchingTextWatcher;

import androidx.preference.PreferenceManager;

import app.bt.ReceiverSettings;
import app.tiles.NumberParser;
import app.waypoint2.WaypointSettings;

import jp.garmerix.drgps.MainActivity;
import jp.garmerix.drgps.myzox.R;

import prefs.PrefsReader;
import java.util.Locale;

public final class ReceiverPanel {
	public EditText extraInput;
	public MainActivity activity;
	public WaypointSettings settings;
	public AlertDialog dialog = null;

	public LinearLayout container;
	public Spinner receiverSpinner;
	public Spinner typeSpinner;
	public EditText nameInput;
	public EditText commentInput;
	public EditText memoInput;
	public CheckBox customCheck;
	public LinearLayout refPositionLayout;
	public LinearLayout refStationLayout;
	public Spinner modeSpinner;
	public Spinner extraSpinner;
	public LinearLayout layoutC;
	public EditText fieldA;
	public EditText fieldB;
	public EditText fieldC;
	public EditText fieldD;
	public EditText fieldE;
	public EditText fieldF;
	public EditText fieldG;
	public CheckBox checkA;
	public CheckBox checkB;
	public TextView summaryText;
	public Button applyButton;

	public WaypointSettings pendingSettings = null;

	// Mode 0 selects the whole field on focus and needs no survey dialog.
	public final FocusSelectListener focusListener = new FocusSelectListener(null, 0);
	public final DispatchingTextWatcher textWatcher = new DispatchingTextWatcher(2, this);
	public final SettingsToggleListener itemListener = new SettingsToggleListener(this);
	public final SettingsClickListener leftFocusListener = new SettingsClickListener(this, 0);
	public final SettingsClickListener rightFocusListener = new SettingsClickListener(this, 1);
	public final AntennaPanel antennaPanel = new AntennaPanel(this);
	public final AntennaPanel customPanel = new AntennaPanel(this);

	/**
	 * Adds offset and measured height, e.g. fields holding 1.5 and 0.053 show 1.553; unlike
	 * setupFields this formats with the default locale, so the decimal separator follows the
	 * device.
	 */
	public static void updateTotal(AntennaPanel panel) {
		double height = NumberParser.toDouble(panel.heightInput.getText().toString());
		double total = NumberParser.toDouble(panel.offsetInput.getText().toString()) + height;
		panel.totalText.setText(String.format("%.3f", total));
	}

	/**
	 * Needs an exact name match, so "GEO WALKER" gives 0.08 but "GEO WALKER PRO" 0.071; any
	 * unlisted name gives 0.0.
	 */
	public static double antennaHeight(String antenna) {
		if (antenna.equals("HX-CSX601A NONE")) {
			return 0.053;
		} else if (antenna.equals("HX-CSX601A+XPackage")) {
			return 0.2;
		} else if (antenna.equals("HX-CSX601A RWX")) {
			return 0.2;
		} else if (antenna.equals("RWP RWP")) {
			return 0.04;
		} else if (antenna.equals("RWP RWP+SBH")) {
			return 0.186;
		} else if (antenna.equals("ANN-MB-00 NONE")) {
			return 0.008;
		} else if (antenna.equals("ANN-MB-00 ADP120")) {
			return 0.024;
		} else if (antenna.equals("GPSLX09U8W NONE")) {
			return 0.02;
		} else if (antenna.equals("HX-CH6605A")) {
			return 0.037;
		} else if (antenna.equals("HX-CU7603A")) {
			return 0.027;
		} else if (antenna.equals("GEO WALKER")) {
			return 0.08;
		} else if (antenna.equals("GEO WALKER PRO")) {
			return 0.071;
		} else {
			return 0.0;
		}
	}

	/**
	 * Matches substrings, so the order of tests matters: "GEO WALKER PRO" is tried before its
	 * prefix "GEO WALKER", and within the RWP family "SBH" wins over " RWP", e.g. "RWP RWP+SBH"
	 * maps to rwp_rwp_sbh.
	 */
	public static int drawableForReceiver(String receiver) {
		if (receiver.indexOf("HX-CSX601A") >= 0) {
			if (receiver.indexOf("NONE") >= 0) {
				return R.drawable.hx_csx601a_none;
			} else if (receiver.indexOf("XPackage") >= 0) {
				return R.drawable.hx_csx601a_rwx;
			} else if (receiver.indexOf("PHSCNT") >= 0) {
				return R.drawable.hx_csx601a_phscnt;
			} else if (receiver.indexOf("RWX") >= 0) {
				return R.drawable.hx_csx601a_rwx;
			}
		} else if (receiver.indexOf("ANN-MB-00") >= 0) {
			if (receiver.indexOf("NONE") >= 0) {
				return R.drawable.ann_mb_00_none;
			} else if (receiver.indexOf("ADP120") >= 0) {
				return R.drawable.ann_mb_00_adp120;
			} else if (receiver.indexOf("PHSCNT") >= 0) {
				return R.drawable.ann_mb_00_phscnt;
			}
		} else if (receiver.indexOf("RWP ") >= 0) {
			if (receiver.indexOf("SBH") >= 0) {
				return R.drawable.rwp_rwp_sbh;
			} else if (receiver.indexOf(" RWP") >= 0) {
				return R.drawable.rwp_rwp;
			} else if (receiver.indexOf("PHSCNT") >= 0) {
				return R.drawable.rwp_phscnt;
			}
		} else if (receiver.indexOf("GPSLX09U8W") >= 0) {
			if (receiver.indexOf("NONE") >= 0) {
				return R.drawable.gpslx09u8w_none;
			} else if (receiver.indexOf("ADP120") >= 0) {
				return R.drawable.gpslx09u8w_adp120;
			}
		} else if (receiver.indexOf("HX-CH6605A") >= 0) {
			return R.drawable.hx_ch6605a;
		} else if (receiver.indexOf("HX-CU7603A") >= 0) {
			return R.drawable.hx_cu7603a;
		} else if (receiver.indexOf("GEO WALKER PRO") >= 0) {
			return R.drawable.gwpro;
		} else if (receiver.indexOf("GEO WALKER") >= 0) {
			return R.drawable.gw;
		}

		// Reached when no family matches or a family matches without a known suffix, e.g.
		// "HX-CSX601A ADP120".
		return 0;
	}

	public final void setupFields(AntennaPanel panel) {
		// Text is set before filters and watchers are attached, so the initial values are neither
		// limited nor reported to textWatcher.
		panel.offsetInput.setText(String.format(Locale.US, "%.3f", settings.antConst));
		// One filter array serves both fields, rejecting any edit whose result exceeds 10 or
		// throws while parsing.
		InputFilter[] filter = new InputFilter[] { new DecimalLimitFilter() };
		panel.offsetInput.setFilters(filter);
		panel.offsetInput.setOnFocusChangeListener(focusListener);

		panel.heightInput.setText(String.format(Locale.US, "%.3f", settings.antMeasure));
		panel.heightInput.setFilters(filter);
		panel.heightInput.setOnFocusChangeListener(focusListener);
		panel.heightInput.addTextChangedListener(textWatcher);

		panel.offsetInput.addTextChangedListener(textWatcher);
	}

	/**
	 * Fills the receiver spinner and selects settings.rcvName, writing default names into settings
	 * first when both it and antType are empty.
	 */
	public final void populateReceivers(AntennaPanel panel, boolean isCustomMode) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.spinner_dropdown_item);
		String[] defaults = activity.getResources().getStringArray(R.array.receivers);
		String[] list = defaults;
		// Outside custom mode, a non-GNSS survey with the custom box checked offers GEO WALKER PRO
		// only.
		if (!isCustomMode && !settings.surveyType.equals("GNSS") && customCheck.isChecked()) {
			list = new String[] { "GEO WALKER PRO" };
		}
		adapter.addAll(list);
		receiverSpinner.setAdapter(adapter);

		if (settings.rcvName.equals("") && settings.antType.equals("")) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
			boolean isRzs = ReceiverSettings.isRzsDReceiver(prefs);
			boolean isRwsDc = ReceiverSettings.isRwsDcReceiver(prefs);
			boolean isRws = ReceiverSettings.isRwsReceiver(prefs);
			String gpsMode = PrefsReader.getString(prefs, "PREF_RECEIVER_TYPE", "");
			// A receiver type starting with "GW" takes precedence over the three receiver checks;
			// if none applies both names stay empty.
			if (gpsMode.indexOf("GW") == 0) {
				settings.rcvName = "GEO WALKER PRO";
				settings.antType = "GEO WALKER PRO";
			} else if (isRzs) {
				settings.rcvName = "RZS.D";
				settings.antType = "HX-CSX601A NONE";
			} else if (isRwsDc) {
				settings.rcvName = "RWX.DC";
				settings.antType = "HX-CSX601A NONE";
			} else if (isRws) {
				settings.rcvName = "RWP";
				settings.antType = "RWP RWP";
			}
		}

		int i;
		for (i = 0; i < list.length; i++) {
			if (list[i].equals(settings.rcvName)) {
				receiverSpinner.setSelection(i);
				break;
			}
		}

		// No match: select the last entry if the adapter holds it, e.g. an empty rcvName with the
		// one-item list ends at position 0.
		if (i == list.length && list.length - 1 >= 0 && list.length - 1 < receiverSpinner.getAdapter().getCount()) {
			receiverSpinner.setSelection(list.length - 1);
		}

		// The listener gets the same list, so spinner positions map back to these names.
		receiverSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, list, panel, 1));
	}

	/**
	 * Position 1 (RTK) shows both layouts, position 2 (network RTK) only the reference position,
	 * and any other position hides both.
	 */
	public final void updateVisibility() {
		refPositionLayout.setVisibility(View.GONE);
		// Only consulted when the position is not 1, where it decides the reference position
		// layout.
		int visibleIfSecond = modeSpinner.getSelectedItemPosition() == 2 ? View.VISIBLE : View.GONE;
		int positionVisibility = View.VISIBLE;
		int stationVisibility = View.GONE;
		if (modeSpinner.getSelectedItemPosition() == 1) {
			stationVisibility = View.VISIBLE;
		} else {
			positionVisibility = visibleIfSecond;
		}

		refPositionLayout.setVisibility(positionVisibility);
		refStationLayout.setVisibility(stationVisibility);
	}
}
