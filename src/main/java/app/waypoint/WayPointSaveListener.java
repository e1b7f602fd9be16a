/*
 * Copies the survey header dialog's inputs into a WaypointSettings and clears the
 * reference-station values for the network RTK and GNSS survey types. It then saves the document's
 * survey settings to the default shared preferences. When the session flag is set, the GPX file is
 * renamed after the session, and the activity's path, title and result are updated. Fields are
 * filled by constructor argument position, and onClick reads each one into the settings field it
 * is assigned to there.
 */
package app.waypoint;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import app.datalog.ui.DataListFragment;
import app.net.http.MultiRoleHandler;
import app.tiles.NumberParser;
import app.waypoint2.WaypointSettings;
import gpx.GpxDocument;

import java.io.File;

import jp.garmerix.drgps.WayPointEditActivity;

public final class WayPointSaveListener implements DialogInterface.OnClickListener {
	public final Spinner typeSpinner;
	public final MultiRoleHandler dialogHolder;
	public final EditText nameInput;
	public final EditText numberInput;
	public final EditText commentInput;
	public final EditText receiverNameInput;
	public final EditText receiverNumInput;
	public final EditText refNameInput;
	public final EditText refNumInput;
	public final EditText refAntennaInput;
	public final EditText refIntervalInput;
	public final EditText antennaInput;
	public final EditText latitudeInput;
	public final EditText longitudeInput;
	public final EditText elevationInput;
	public final EditText heightInput;
	public final TextView heightLabel;
	public final WaypointSettings wayPoint;
	public final WayPointEditActivity activity;

	/**
	 * Arguments are stored by position: the third is read back as the session and the second as
	 * the worker name.
	 */
	public WayPointSaveListener(MultiRoleHandler dialogs, WaypointSettings mainWayPoint, EditText sessionName, EditText pointName, Spinner surveyTypeSpinner, EditText receiverName, EditText receiverNo, EditText antennaNo, EditText refPointNum, EditText refPointName, EditText refReceiverName, EditText refReceiverNo, EditText refAntennaNo, EditText refInterval, EditText refMinElevation, EditText refAntBottom, EditText refAntConst, TextView antHeight, WayPointEditActivity wayPointEditActivity) {
		dialogHolder = dialogs;
		wayPoint = mainWayPoint;
		nameInput = sessionName;
		numberInput = pointName;
		typeSpinner = surveyTypeSpinner;
		commentInput = receiverName;
		receiverNameInput = receiverNo;
		receiverNumInput = antennaNo;
		antennaInput = refPointNum;
		refNameInput = refPointName;
		refNumInput = refReceiverName;
		refAntennaInput = refReceiverNo;
		refIntervalInput = refAntennaNo;
		latitudeInput = refInterval;
		longitudeInput = refMinElevation;
		elevationInput = refAntBottom;
		heightInput = refAntConst;
		heightLabel = antHeight;
		this.activity = wayPointEditActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// flagV is OR-ed with whether the session text differs, so a flag set by an earlier edit
		// stays set even if the session is changed back here.
		this.wayPoint.flagV |= !this.wayPoint.session.equals(this.nameInput.getText().toString());
		this.wayPoint.workerName = this.numberInput.getText().toString();
		this.wayPoint.session = this.nameInput.getText().toString();
		this.wayPoint.surveyType = (String) this.typeSpinner.getSelectedItem();
		this.wayPoint.rcvName = this.commentInput.getText().toString();
		this.wayPoint.rcvSn = this.receiverNameInput.getText().toString();
		this.wayPoint.antNum = this.receiverNumInput.getText().toString();
		this.wayPoint.refPosNum = this.antennaInput.getText().toString();
		this.wayPoint.refPosName = this.refNameInput.getText().toString();
		this.wayPoint.refRcvName = this.refNumInput.getText().toString();
		this.wayPoint.refRcvNum = this.refAntennaInput.getText().toString();
		this.wayPoint.refAntNum = this.refIntervalInput.getText().toString();
		this.wayPoint.refInterval = NumberParser.parseFloat(this.latitudeInput.getText().toString());
		this.wayPoint.refMinElev = NumberParser.parseShort(this.longitudeInput.getText().toString());
		this.wayPoint.refAntBottom = NumberParser.parseDouble(this.elevationInput.getText().toString());
		this.wayPoint.refAntConst = NumberParser.parseDouble(this.heightInput.getText().toString());
		// The height label's text is parsed and passed to updateAntBottom, and the reference
		// antenna name comes from the spinner held as the handler's payload.
		this.wayPoint.updateAntBottom(NumberParser.parseDouble(this.heightLabel.getText().toString()), false);
		this.wayPoint.refAntName = (String)((Spinner)this.dialogHolder.payload).getSelectedItem();
		// Both network RTK labels and GNSS clear the reference receiver, antenna, interval,
		// elevation mask and heights. GNSS also clears the reference point number and name, which
		// network RTK keeps.
		if (this.wayPoint.surveyType.equals("Network RTK") || this.wayPoint.surveyType.equals("GNSS") || this.wayPoint.surveyType.equals("ネットワーク型RTK")) {
			this.wayPoint.refRcvName = "";
			this.wayPoint.refRcvNum = "";
			this.wayPoint.refAntNum = "";
			this.wayPoint.refAntName = "";
			this.wayPoint.refMinElev = 0;
			this.wayPoint.refInterval = 0.0F;
			this.wayPoint.refAntBottom = 0.0;
			this.wayPoint.refAntConst = 0.0;
			this.wayPoint.updateAntBottom(0.0, false);
			if (this.wayPoint.surveyType.equals("GNSS")) {
				this.wayPoint.refPosNum = "";
				this.wayPoint.refPosName = "";
			}
		}
		this.activity.modified = true;
		// The header view is refilled from the updated settings before they are saved.
		this.activity.fillHeader(this.activity.headerView);
		GpxDocument document = this.activity.waypoints;
		// Preferences are written from document.getSurvey(), so the saved values are those of the
		// document's survey settings.
		WaypointSettings survey = document.getSurvey();
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.activity.getApplication()).edit();
		editor.putString("SURVEY_RTK_TYPE", survey.surveyType);
		editor.putString("SURVEY_RTK_ANALYSISMODE", survey.spareText);
		editor.putInt("SURVEY_RTK_STARTNUMBER", survey.spareInt);
		editor.putString("SURVEY_ROVER_RECEIVER_NAME", survey.rcvName);
		editor.putString("SURVEY_ROVER_RECEIVER_NUM", survey.rcvSn);
		editor.putString("SURVEY_ROVER_ANTENNA", survey.antType);
		editor.putString("SURVEY_REF_POSNUM", survey.refPosNum);
		editor.putString("SURVEY_REF_POSNAME", survey.refPosName);
		editor.putString("SURVEY_REF_RECEIVER_NUM", survey.refRcvNum);
		editor.putString("SURVEY_REF_RECEIVER_NAME", survey.refRcvName);
		editor.putString("SURVEY_REF_ANTENNA", survey.refAntNum);
		editor.putFloat("SURVEY_REF_DATA_INTEVAL", survey.refInterval);
		editor.putInt("SURVEY_REF_MIN_ELE", survey.refMinElev);
		editor.putFloat("SURVEY_REF_ANTENNA_HEIGHT", (float)survey.getAntHeight());
		editor.commit();
		WaypointSettings current = document.getSurvey();
		// The file is renamed only when the session flag is set and the session is not blank. The
		// new name is the session followed by "_wpt.gpx", so session "A1" gives "A1_wpt.gpx".
		if (current.flagV && !current.session.trim().equals("")) {
			File renamed = DataListFragment.renameFile(this.activity, new File(this.activity.filePath), "/" + current.session + "_wpt.gpx");
			if (renamed != null) {
				// On success the new file name becomes the title, and the path is returned under
				// the "filename" extra with result -1, which is Activity.RESULT_OK.
				this.activity.filePath = renamed.getPath();
				ActionBar actionBar = this.activity.getSupportActionBar();
				String name = renamed.getName();
				actionBar.setTitle(name);
				Intent result = new Intent();
				result.putExtra("filename", this.activity.filePath);
				this.activity.setResult(-1, result);
			} else {
				// If renaming fails, the session falls back to the activity's base name.
				current.session = this.activity.baseName;
			}
		}
		// The adapter is notified last, so the list reflects any session change made by the rename
		// step.
		this.activity.modified = true;
		this.activity.waypointAdapter.notifyDataSetChanged();
	}
}
