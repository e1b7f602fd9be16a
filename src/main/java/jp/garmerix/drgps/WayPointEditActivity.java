/*
 * Lists the waypoints of the file named by the launching intent's "filename" extra, lets the user
 * add, edit, delete and convert them, and writes them back when the activity pauses. onCreate
 * loads the file into a GpxDocument that backs the main list adapter. A tap on the header row
 * opens a dialog for the survey header settings. A tap on any other row opens the waypoint editor
 * or, in select mode, returns that point to the caller. The multi-choice action mode handles
 * deletion, single edit, coordinate-generation conversion and a comparison table measured from the
 * first checked point. Edits set the modified flag, and saveChanges writes the file on pause and
 * before any report export.
 */
package jp.garmerix.drgps;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.base.CallbackHolder;


import app.waypoint.DecimalLimitFilter;
import app.waypoint.EditTextWatcher;
import app.waypoint.FilenameInputFilter;
import app.waypoint.PairedEditTextWatcher;
import app.waypoint.SpinnerSelectionListener;
import app.waypoint.SurveyDialog;
import app.waypoint.WayPointSaveListener;

import app.misc.DispatchHolder;

import app.gnss.GeoPosition;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import app.tiles.DialogUtil;
import app.tiles.NumberParser;

import jp.garmerix.drgps.myzox.R;

import report.ReportExporter;

import app.ui2.DialogClickListener2;
import app.ui2.WayPointAdapter;

import app.waypoint2.CoordinateConfig;
import app.waypoint2.GaussKruger;
import app.waypoint2.GeoSample;
import app.waypoint2.MeshStore;
import app.waypoint2.UtmZone;
import app.waypoint2.WaypointSettings;

import gpx.GpxDocument;
import gpx.Waypoint;

import app.upload.FileEvents;

import app.net.http.MultiRoleHandler;

import app.inspect.handlers.PositionModeListener;

public class WayPointEditActivity extends AppCompatActivity implements
		AbsListView.MultiChoiceModeListener, AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Main waypoint list; position 0 is the header view and the last position is the footer, so
	 * row positions are offset by headerCount.
	 */
	public ListView listView;
    public LinearLayout computeLayout;
	public View headerView;
	public FloatingActionButton fabButton;
    public final DispatchHolder coordSetting;
	public final GpxDocument waypoints;
	public WayPointAdapter waypointAdapter;
    public WayPointAdapter computeAdapter;
	/**
	 * -1 means nothing is selected, -2 means a new point was started from the floating button, and
	 * 0 or more is the index passed to editWaypoint.
	 */
	public int selectedIndex;
	/**
	 * Only when this is true does saveChanges write the document back to filePath.
	 */
	public boolean modified;
	public String filePath;
	public boolean scrollToEnd;
	public boolean selectMode;
	/**
	 * Set to 1 in onCreate once the header view is added; list positions minus this give waypoint
	 * indexes.
	 */
	public int headerCount;
	public String baseName = "";
	public MenuItem jgdMenuItem;
	/**
	 * Rows of six formatted strings (pair name, bearing, distance, height difference, north and
	 * east offsets) shown by computeAdapter.
	 */
	public final ArrayList computeRows;
	public MenuItem currentMenuItem;
	public MenuItem editMenuItem;
	/**
	 * Index of the first waypoint checked in the current action mode; every comparison row is
	 * measured from it, and onDestroyActionMode resets it to -1.
	 */
	public int firstCheckedIndex = -1;

	/**
	 * Only allocates the shared holders; the coordinate settings inside coordSetting are loaded
	 * later in onCreate, so they must not be read before that.
	 */
	public WayPointEditActivity() {
        this.coordSetting = new DispatchHolder(19);
		this.waypoints = new GpxDocument();
        this.computeRows = new ArrayList();
		this.selectedIndex = -1;
		this.modified = false;
		this.scrollToEnd = false;
		this.selectMode = false;
		this.headerCount = 0;
	}

	/**
	 * Starts a new waypoint from the floating button, using the configured coordinate type rather
	 * than a point's own type.
	 */
	@Override
	public void onClick(View view) {
		if (view == this.fabButton) {
			// -2 marks the pending edit as a new point, not an existing index.
			this.selectedIndex = -2;
			String name = null;
			// When the last point's name ends in a number n, the name is rebuilt as the name
			// without its trailing digits plus n+1; with no number it stays the last name, and
			// with an empty list it stays null.
			if (this.waypoints.size() > 0) {
				name = this.waypoints.get(this.waypoints.size() - 1).name;
				int num = SurveyDialog.parseTrailingNumber(name);
				if (num > -1) {
					name = SurveyDialog.stripTrailingDigits(name) + (num + 1);
				}
			}
			CallbackHolder h = new CallbackHolder(29);
			int coordType = ((CoordinateConfig) this.coordSetting.fourth).coordType;
			// Type 3 is widened by the coordinate system, so coordType 3 with coordSystem 9
			// becomes 3 + 9 - 1 = 11; other types pass through unchanged.
			if (coordType == 3) {
				coordType += ((CoordinateConfig) this.coordSetting.fourth).coordSystem - 1;
			}
			h.show(this, null, coordType);
		}
	}

	/**
	 * Builds the list with header and footer, loads the file from the intent, picks normal or
	 * select mode, and sets up the hidden comparison panel.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_way_point_edit);
		this.fabButton = (FloatingActionButton) findViewById(R.id.fab);
		this.fabButton.setOnClickListener(this);
		registerForContextMenu((LinearLayout) findViewById(R.id.lyValueType));
		this.listView = (ListView) findViewById(R.id.listView);
		// The footer and header must be added before setAdapter so ListView wraps the adapter with
		// them.
		this.listView.addFooterView(getLayoutInflater().inflate(R.layout.listview_null_footer, null));
		this.headerCount = 1;
		this.headerView = getLayoutInflater().inflate(R.layout.listview_wp_header, null);
		this.listView.addHeaderView(this.headerView);
		// Choice mode 3 is CHOICE_MODE_MULTIPLE_MODAL: a long press starts the action mode whose
		// callbacks are this activity's MultiChoiceModeListener methods.
		this.listView.setChoiceMode(3);
		this.listView.setMultiChoiceModeListener(this);
		this.listView.setOnItemClickListener(this);
		((CoordinateConfig) this.coordSetting.fourth).load(this);
		Intent i = getIntent();
		if (i.hasExtra("filename")) {
			try {
				this.filePath = i.getStringExtra("filename");
				// If an existing file fails to load, the error is shown and the activity is closed
				// so the file is not overwritten; a file not written yet opens as an empty list.
				this.waypoints.load(this.filePath, false);
				File file = new File(this.filePath);
				ActionBar actionBar = getSupportActionBar();
				String name = file.getName();
				// set the toolbar title to the file name
				actionBar.setTitle(name);
			} catch (Exception e) {
				// Only an existing file that fails to load closes the activity; for a missing file
				// the exception is swallowed and filePath is kept for the first save.
				if (new File(this.filePath).exists()) {
					String msg = e.getMessage() != null ? e.getMessage() : "";
					Toast.makeText(this, "Error is occured." + "\n" + msg, Toast.LENGTH_LONG).show();
					finish();
				}
			}
		}
		if (i.hasExtra("scrollToEnd")) {
			this.scrollToEnd = i.getBooleanExtra("scrollToEnd", false);
		}
		if (i.hasExtra("mode")) {
			// Mode 1003 switches to select mode, where a row tap returns the point instead of
			// editing it; any other mode value turns select mode off.
			if (i.getIntExtra("mode", 0) == 1003) {
				this.selectMode = true;
			} else {
				this.selectMode = false;
			}
		}
		if (this.selectMode) {
			ActionBar actionBar = getSupportActionBar();
			String title = actionBar.getThemedContext().getString(R.string.pref_select_base_point_title);
			actionBar.setTitle(title);
		}
		this.waypointAdapter = new WayPointAdapter(this, this.waypoints);
		this.listView.setAdapter(this.waypointAdapter);
        // The comparison panel starts hidden and is shown by onItemCheckedStateChanged once two
        // points are checked.
        this.computeLayout = (LinearLayout) findViewById(R.id.lyCompute);
        this.computeAdapter = new WayPointAdapter(this, this.computeRows);
        ((ListView)findViewById(R.id.lstCompute)).setAdapter(this.computeAdapter);
        this.computeLayout.setVisibility(View.GONE);

        // The angle/distance display choice defaults to true and is written back in onStop under
        // the same key.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.computeAdapter.detailed = prefs.getBoolean("valueTypeAngle", true);
        this.computeAdapter.notifyDataSetChanged();
        updateTitles(this.computeAdapter.detailed);

		ActionBar p = getSupportActionBar();
		if (p != null) {
			p.setDisplayHomeAsUpEnabled(true);
		}
        // Must run after the document is loaded so the header reflects the file's survey settings.
        fillHeader(this.headerView);
	}

	/**
	 * commit writes synchronously, so the display choice is stored before the activity stops.
	 */
	@Override
	public final void onStop() {
		super.onStop();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("valueTypeAngle", this.computeAdapter.detailed);
        editor.commit();
	}

	/**
	 * Every pause writes pending edits, so leaving the screen never drops a modified document.
	 */
	@Override
	public final void onPause() {
		super.onPause();
		saveChanges();
	}

	/**
	 * scrollToEnd is consumed once; later resumes keep the user's scroll position.
	 */
	@Override
	public final void onResume() {
		super.onResume();
		if (this.scrollToEnd && this.waypoints.size() > 0) {
			this.listView.setSelectionFromTop(this.waypoints.size() - 1, 0);
		}
		this.scrollToEnd = false;
	}

	/**
	 * Adds two submenus with the same id 40, one that views and one that shares a report, each
	 * offering syubo and kibo entries.
	 */
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		MenuCompat.setGroupDividerEnabled(menu, true);
		SubMenu re = menu.addSubMenu(1, 40, 1, R.string.menu_show);
		re.add(1, 9, 1, R.string.syubo).setShowAsAction(0);
		re.add(1, 10, 2, R.string.kibo).setShowAsAction(0);
		re = menu.addSubMenu(1, 40, 1, R.string.share);
		MenuItem mi = re.add(1, 42, 1, R.string.syubo);
		mi.setShowAsAction(0);
		mi.setIcon(android.R.drawable.ic_menu_share);
		mi = re.add(1, 43, 2, R.string.kibo);
		mi.setShowAsAction(0);
		mi.setIcon(android.R.drawable.ic_menu_share);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Every export path calls saveChanges first so the report is built from the file as last
	 * edited; any exception with a message is shown as a long toast and the item is still reported
	 * as handled.
	 */
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		try {
			switch (item.getItemId()) {
				case 9:
					saveChanges();
					viewFile(new ReportExporter(this, false));
					break;
				case 10:
					saveChanges();
					viewFile(new ReportExporter(this, true));
					break;
				case 42:
					saveChanges();
					shareFile(new ReportExporter(this, false));
					break;
				case 43:
					saveChanges();
					shareFile(new ReportExporter(this, true));
					break;
				case android.R.id.home:
					onBackPressed();
					break;
			}
		} catch (Exception e) {
			// Exceptions without a message are dropped without feedback.
			if (e.getMessage() != null) {
				Toast.makeText(this, e.getMessage(), 1).show();
			}
		}
		return true;
	}

	/**
	 * Exports a report from the current file and opens it in a viewer app through a FileProvider
	 * content URI.
	 */
	public final void viewFile(ReportExporter exporter) throws Exception {
		File file = exporter.export(new File(this.filePath));
		// The document is reloaded from disk after a successful export so the list matches the
		// file the report was built from.
		if (!(file == null || this.filePath.equals(""))) {
			this.waypoints.load(this.filePath, false);
		}
		Uri u = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
		Intent intent = new Intent("android.intent.action.VIEW", u);
		// Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, letting the viewer read the content URI.
		intent.addFlags(1);
		startActivity(intent);
	}

	/**
	 * Exports a report from the current file and offers it through a chooser as an HTML
	 * attachment.
	 */
	public final void shareFile(ReportExporter exporter) throws Exception {
		File file = exporter.export(new File(this.filePath));
		if (!(file == null || this.filePath.equals(""))) {
			this.waypoints.load(this.filePath, false);
		}
		Uri u;
		if (Build.VERSION.SDK_INT >= 24) {
			u = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
		} else {
			u = Uri.fromFile(file);
		}
		ArrayList<Uri> uris = new ArrayList();
		uris.add(u);
		Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
		intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
		intent.setType("text/html");
		if (Build.VERSION.SDK_INT >= 24) {
			intent.addFlags(1);
		}
		startActivity(Intent.createChooser(intent, "Share html file"));
	}

	/**
	 * Position 0 (index -1) opens the survey header dialog; a waypoint row either returns the
	 * point in select mode or opens its editor; footer taps fall outside the range and are
	 * ignored.
	 */
	@Override
	public final void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
		final int index = position - this.headerCount;
		if (index == -1) {
            // The first time the header is opened (flagU false), the settings are seeded from
            // preferences and the file name, then flagU is set so later openings keep the user's
            // values.
            if (!this.waypoints.getSurvey().flagU) {
                WaypointSettings ws = this.waypoints.getSurvey();
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplication());
                String s = NumberParser.getBaseName(this.filePath);
                // Base names of 11 or more characters are read as a 10-character date prefix; when
                // it parses, the session becomes the day of the year plus a dash, for example day
                // 45 gives "45-". When it does not parse, the session is the whole base name.
                if (s.length() >= 11) {
                    Calendar ca = NumberParser.parseDate(s.substring(0, 10));
                    if (ca != null) {
                        s = Integer.toString(ca.get(Calendar.DAY_OF_YEAR)) + "-";
                    }
                    ws.session = s;
                    ws.flagV = true;
                }
                ws.surveyType = sharedPref.getString("SURVEY_RTK_TYPE", "RTK");
                ws.spareText = sharedPref.getString("SURVEY_RTK_ANALYSISMODE", "");
                ws.spareInt = sharedPref.getInt("SURVEY_RTK_STARTNUMBER", 300);

                ws.rcvName = sharedPref.getString("SURVEY_ROVER_RECEIVER_NAME", "GEO WALKER");
                ws.rcvSn = sharedPref.getString("SURVEY_ROVER_RECEIVER_NUM", "");
                ws.antType = sharedPref.getString("SURVEY_ROVER_ANTENNA", "");

                ws.refPosNum = sharedPref.getString("SURVEY_REF_POSNUM", "");
                ws.refPosName = sharedPref.getString("SURVEY_REF_POSNAME", "");
                ws.refRcvNum = sharedPref.getString("SURVEY_REF_RECEIVER_NUM", "");
                ws.refRcvName = sharedPref.getString("SURVEY_REF_RECEIVER_NAME", "");
                ws.refAntNum = sharedPref.getString("SURVEY_REF_ANTENNA", "");
                ws.refInterval = sharedPref.getFloat("SURVEY_REF_DATA_INTEVAL", 1);
                ws.refMinElev = (short) sharedPref.getInt("SURVEY_REF_MIN_ELE", 15);

                ws.fixDefaults();
                ws.flagU = true;
            }

            // From here the dialog is built from the document's settings object, whether it was
            // just seeded or loaded from the file.
            WaypointSettings ws = this.waypoints.getSurvey();
            this.baseName = ws.session;
            MultiRoleHandler mdh = new MultiRoleHandler(11);

            // pmenable stays true unless the first waypoint has a base station with all three ECEF
            // coordinates non-zero and the document reports the same position for it; in that case
            // the RTK type may be chosen freely.
            boolean pmenable = true;
            if (this.waypoints.size() != 0) {
                GeoPosition first_g =  this.waypoints.get(0).baseStation;
                if (first_g != null && first_g.ecefCoords[0] != 0.0 && first_g.ecefCoords[1] != 0.0 && first_g.ecefCoords[2] != 0.0) {
                    if (this.waypoints.isSamePosition(first_g)) {
                        pmenable = false;
                    } else {
                        pmenable = true;
                    }
                }
            }

            LayoutInflater li = LayoutInflater.from(this);
            View dv = li.inflate(R.layout.wp_document_dialog, null, false);

            AlertDialog.Builder ab = new AlertDialog.Builder(this, 0);
            ab.setCancelable(true);

            LinearLayout lyBase = dv.findViewById(R.id.lyBase);
            EditText edtWorkerName = dv.findViewById(R.id.edtWorkerName);
            EditText edtSessionName = dv.findViewById(R.id.edtSessionName);
            Spinner spnRtkType = dv.findViewById(R.id.spnRtkType);
            EditText edtRoverReceiverName = dv.findViewById(R.id.edtRoverReceiverName);
            EditText edtRoverReceiver = dv.findViewById(R.id.edtRoverReceiver);
            EditText edtRoverAntenna = dv.findViewById(R.id.edtRoverAntenna);
            EditText edtRefPosNumber = dv.findViewById(R.id.edtRefPosNumber);
            EditText edtRefPosName = dv.findViewById(R.id.edtRefPosName);
            EditText edtReceiverName = dv.findViewById(R.id.edtReceiverName);
            EditText edtReceiver = dv.findViewById(R.id.edtReceiver);
            EditText edtAntenna = dv.findViewById(R.id.edtAntenna);
            EditText edtInterval = dv.findViewById(R.id.edtInterval);
            EditText edtMinEle = dv.findViewById(R.id.edtMinEle);
            mdh.payload = (Spinner) dv.findViewById(R.id.spnAntennaName);

            EditText antennaConst = (EditText) dv.findViewById(R.id.antennaConst);
            EditText antennaBottom = (EditText) dv.findViewById(R.id.antennaBottom);
            TextView edtAntennaHeight = dv.findViewById(R.id.edtAntennaHeight);

            // One DecimalLimitFilter array is shared by both antenna height fields.
            InputFilter[] inputFilters = new InputFilter[1];
            inputFilters[0] = new DecimalLimitFilter();
            antennaConst.setFilters(inputFilters);
            antennaBottom.setFilters(inputFilters);

            // Each height field watches the other, so editing either recomputes the displayed
            // antenna height through the same handler.
            antennaBottom.addTextChangedListener(new EditTextWatcher(mdh, antennaConst, edtAntennaHeight));
            antennaConst.addTextChangedListener(new PairedEditTextWatcher(mdh, antennaBottom, antennaConst, edtAntennaHeight));

            ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_dropdown_item);
            String[] aa = this.getResources().getStringArray(R.array.allAntenna);
            adapter.clear();
            adapter.addAll(aa);
            ((Spinner)mdh.payload).setAdapter(adapter);
            ((Spinner)mdh.payload).setOnItemSelectedListener(new SpinnerSelectionListener(mdh, this, dv, 2));
            antennaBottom.setText(Double.toString(ws.refAntBottom));
            antennaConst.setText(Double.toString(ws.refAntConst));

            // If the stored antenna name is not in the list, the last entry is selected; sel stays
            // -1 only when the array is empty, and then no selection is made.
            int sel = aa.length - 1;
            String antname = ws.refAntName;
            for (int i = 0; i < aa.length; i++) {
                if (aa[i].equals(antname)) {
                    sel = i;
                    break;
                }
            }

            if (sel >= 0) {
                ((Spinner)mdh.payload).setSelection(sel);
            }

            TextView edtAntennaHeight2 = dv.findViewById(R.id.edtAntennaHeight);
            EditText antennaBottom2 = (EditText) dv.findViewById(R.id.antennaBottom);
            EditText antennaConst2 = (EditText) dv.findViewById(R.id.antennaConst);

            ArrayAdapter adapter2 = new ArrayAdapter(this, android.R.layout.simple_spinner_item);

            LinearLayout layRef = (LinearLayout) dv.findViewById(R.id.lyRefAntenna);
            // Session names are limited to 25 characters by the length filter, and
            // FilenameInputFilter(1) screens the typed characters.
            edtSessionName.setFilters(new InputFilter[]{new FilenameInputFilter(1), new InputFilter.LengthFilter(25)});

            String[] itemsType = this.getResources().getStringArray(R.array.rtkType);
            adapter2.addAll(itemsType);
            adapter2.setDropDownViewResource(R.layout.spinner_dropdown_item);
            spnRtkType.setAdapter(adapter2);
            // With a spareCount of 2 or more the RTK type spinner is locked; the branch below can
            // also disable it.
            if (ws.spareCount >= 2) {
                spnRtkType.setEnabled(false);
            }

            edtWorkerName.setText(ws.workerName);
            edtSessionName.setText(ws.session);
            edtRoverReceiverName.setText(ws.rcvName);
            edtRoverReceiver.setText(ws.rcvSn);
            edtRoverAntenna.setText(ws.antNum);

            edtRefPosNumber.setText(ws.refPosNum);
            edtRefPosName.setText(ws.refPosName);
            edtReceiverName.setText(ws.refRcvName);
            edtReceiver.setText(ws.refRcvNum);
            edtAntenna.setText(ws.refAntNum);
            edtInterval.setText(String.format("%.0f", ws.refInterval));
            edtMinEle.setText(Short.toString(ws.refMinElev));

            Spinner spinner = spnRtkType;
            spinner.setOnItemSelectedListener(new PositionModeListener(mdh, layRef, lyBase, edtRefPosNumber, edtRefPosName, this, dv));
            // With a free choice the saved survey type is selected, or index 0 if it is not in the
            // list; otherwise index 2 is forced when present and the spinner is locked.
            if (!pmenable) {
                int selPos = 0;
                for (int i = 0; i < itemsType.length; ++i) {
                    if (ws.surveyType.equals(itemsType[i])) {
                        selPos = i;
                        break;
                    }
                }
                spinner.setSelection(selPos);
            } else {
                if (spinner.getAdapter().getCount() > 2) {
                    spinner.setSelection(2);
                }
                spinner.setEnabled(false);
            }

            spinner.requestFocus();

            // Runs the antenna selection handler once by hand so the height fields match the
            // initial spinner position before the dialog opens.
            mdh.onAntennaSelected(dv, ((Spinner)mdh.payload).getSelectedItemPosition());

            ab.setTitle("ヘッダー情報");
            ab.setView(dv).setCancelable(true);
            ab.setNegativeButton(android.R.string.cancel, null);
            ab.setPositiveButton("OK", new WayPointSaveListener(mdh, ws, edtSessionName, edtWorkerName, spnRtkType,
                    edtRoverReceiverName, edtRoverReceiver, edtRoverAntenna,
                    edtRefPosNumber, edtRefPosName,
                    edtReceiverName, edtReceiver, edtAntenna, edtInterval, edtMinEle,
                    antennaBottom2, antennaConst2, edtAntennaHeight2,
                    this
            ));
            // The dialog is kept in the handler's extra field, and soft input mode 3 (always
            // hidden) keeps the keyboard closed when it appears.
            mdh.extra = ab.create();
            ((AlertDialog)mdh.extra).getWindow().setSoftInputMode(3);
            ((AlertDialog)mdh.extra).show();
		} else if (index >= 0 && index < this.waypoints.size()) {
			try {
				// Exceptions from serializing or editing the point are swallowed, so a failing row
				// tap does nothing.
				if (this.selectMode) {
					Intent ret = new Intent();
					ret.putExtra("filename", this.filePath);
					ret.putExtra("Waypoint", this.waypoints.get(index).toXml(""));
					// -1 is RESULT_OK; the caller receives the file path and the point serialized
					// as XML.
					setResult(-1, ret);
					finish();
				} else {
					editWaypoint(index);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Hides the floating button, switches the main list to detailed rows, and adds delete (id 1),
	 * edit (id 2) and a conversion submenu (id 20) holding "to JGD2011" (id 4) and "to current"
	 * (id 3).
	 */
	@Override
	public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
		this.fabButton.setVisibility(View.INVISIBLE);
		this.waypointAdapter.detailed = true;
		MenuItem delete = menu.add(10, 1, 1, R.string.delete);
		delete.setIcon(android.R.drawable.ic_menu_delete);
		delete.setShowAsAction(2);
		this.editMenuItem = menu.add(10, 2, 1, R.string.edit);
        this.editMenuItem.setIcon(android.R.drawable.ic_menu_edit);
        this.editMenuItem.setShowAsAction(2);
		SubMenu coord = menu.addSubMenu(1, 20, 20, R.string.wp_coord_change);
		coord.getItem().setShowAsAction(0);
		this.jgdMenuItem = coord.add(1, 4, 3, R.string.wp_coord_to_jgd2011);
        this.currentMenuItem = coord.add(1, 3, 4, R.string.wp_coord_to_current);
        // Comparison rows from an earlier selection are discarded so each action mode starts with
        // an empty table.
        this.computeRows.clear();
        this.computeAdapter.notifyDataSetChanged();
		return true;
	}

	/**
	 * The action bar is only updated while at least one point is checked.
	 */
	@Override
	public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return countChecked() > 0;
	}

	/**
	 * Handles the action mode's items; the submenu's own id 20 arrives before it opens and updates
	 * which conversion items are enabled.
	 */
	@Override
	public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		Waypoint waypoint;
		int i;
		boolean isJGD;
		String gg;
		UtmZone zone;
		double[] d;
		double ely;
		switch (item.getItemId()) {
			case 1:
				// Names are listed from last to first, and deletion itself runs only if the user
				// accepts the confirmation dialog.
				String msg = "Waypoint\n";
				for (int i2 = this.waypoints.size() - 1; i2 >= 0; i2--) {
					if (this.waypoints.get(i2).isChecked()) {
						msg = msg + this.waypoints.get(i2).name + " ";
					}
				}
				DialogUtil.showConfirm(this, msg, new DialogClickListener2(this, 3, mode), null);
				break;
			case 2:
				// Only the first checked point is opened in the editor, even when more are
				// checked; the edit item is visible only with exactly one checked.
				for (i = 0; i < this.waypoints.size(); i++) {
					if (this.waypoints.get(i).isChecked()) {
						editWaypoint(i);
						break;
					}
				}
				mode.finish();
				break;
			case 3:
			case 4:
				boolean ptjgd;
				// Converts each checked point between the current coordinate generation and the
				// JGD reference generation using shift parameters looked up by position and time,
				// skipping points that cannot be looked up.
				for (i = 0; i < this.waypoints.size(); i++) {
					waypoint = this.waypoints.get(i);
					if (!waypoint.isChecked()) {
						continue;
					}
					gg = waypoint.coordGeneration;
					// skip points that already are in the requested coordinate generation
					if ((item.getItemId() != 4 || gg.equals("JGD2011_R") || gg.equals("JGD2024_R"))
							&& (item.getItemId() != 3 || gg.indexOf("The current") != -1)) {
						continue;
					}
					// Id 4 converts to the reference generation by subtracting the shift, and id 3
					// converts back by adding the same shift, so a round trip restores the
					// coordinates up to rounding.
					ptjgd = item.getItemId() == 4;
					MeshStore ms = MeshStore.getInstance(this);
					if (ms == null) {
						continue;
					}
					GeoSample sp = new GeoSample();
					// Only points tagged with a base-station JGD generation look up the shift at
					// the base station's geodetic position when converting back; this needs a base
					// station and a successful lookup.
					if (!ptjgd && (gg.equals("JGD2011_B") || gg.equals("JGD2024_B"))) {
						// base station points take the parameters at the base station position
						if (waypoint.baseStation == null || !ms.lookup(waypoint.baseStation.geodetic[0], waypoint.baseStation.geodetic[1], waypoint.time.getTime(), sp)) {
							Toast.makeText(this, "Can not convert base station position", 1).show();
							continue;
						}
					} else if (!ms.lookup(waypoint.lat, waypoint.lon, waypoint.time.getTime(), sp)) {
						Toast.makeText(this, "Can not find semi dynamic parameter", 1).show();
						continue;
					}
					double lat;
					double lon;
					// The looked-up shifts are divided by 100000, and the horizontal ones also by
					// 3600, so a latitude shift of 36000 becomes 0.1 and then about 0.0000278
					// degrees.
					if (ptjgd) {
						lat = waypoint.lat - sp.latitude / 100000.0 / 3600.0;
						lon = waypoint.lon - sp.longitude / 100000.0 / 3600.0;
						ely = waypoint.ele - sp.elevation / 100000.0;
					} else {
						lat = sp.latitude / 100000.0 / 3600.0 + waypoint.lat;
						lon = waypoint.lon + sp.longitude / 100000.0 / 3600.0;
						ely = waypoint.ele + sp.elevation / 100000.0;
					}
					// The grid coordinates are recomputed from the new latitude and longitude
					// before they are stored: UTM for type 2 (with zone number and band letter),
					// Gauss-Krüger in the point's coordinate system otherwise.
					if (waypoint.coordType == 2) {
						zone = new UtmZone();
						zone.fromLatLon(lat, lon);
						waypoint.gridX = zone.easting;
						waypoint.gridY = zone.northing;
						waypoint.utmZone = String.format("%d%C", new Object[]{Integer.valueOf(zone.zoneNumber), Character.valueOf(zone.bandLetter)});
					} else {
						d = GaussKruger.forwardProject(lat, lon, waypoint.coordSystem);
						waypoint.gridX = d[0];
						waypoint.gridY = d[1];
					}
					waypoint.lat = lat;
					waypoint.lon = lon;
					waypoint.ele = ely;
					String geoidVersion = waypoint.geoidSystem;
					int geoidVer;
					// The geoid name decides the label: "2011" is checked before "2024", and only
					// a name with 2024 (and no 2011) gives JGD2024_R.
					if (geoidVersion.indexOf("2011") >= 0) {
						geoidVer = 2011;
					} else if (geoidVersion.indexOf("2024") >= 0) {
						geoidVer = 2024;
					} else {
						geoidVer = 0;
					}
					waypoint.coordGeneration = ptjgd ? (geoidVer >= 2024 ? "JGD2024_R" : "JGD2011_R") : "The current";
					String.format("WaypointEdit coordChange gsys=%s geoidVer=%d toJGD=%b coordGenaration=%s",
							waypoint.geoidSystem, geoidVer, ptjgd, waypoint.coordGeneration);
				}
				// The document is marked modified even if every point was skipped, so the next
				// save rewrites the file.
				this.modified = true;
				this.waypointAdapter.notifyDataSetChanged();
				mode.finish();
				break;
			// Enables "to JGD2011" if any checked point's generation lacks "JGD", and "to current"
			// if any contains it, so only a conversion that applies to at least one point is
			// offered.
			case 20:
			case 30:
				isJGD = false;
				boolean isCurrent = false;
				for (i = 0; i < this.waypoints.size(); i++) {
					if (this.waypoints.get(i).isChecked()) {
						if (this.waypoints.get(i).coordGeneration.indexOf("JGD") >= 0) {
							isJGD = true;
						} else {
							this.waypoints.get(i).coordGeneration.indexOf("Current");
							isCurrent = true;
						}
					}
				}
				this.jgdMenuItem.setEnabled(isCurrent);
				this.currentMenuItem.setEnabled(isJGD);
				break;
		}
		return true;
	}

	/**
	 * Undoes onCreateActionMode: restores the button, compact rows, clears every check mark and
	 * hides the comparison panel.
	 */
	@Override
	public final void onDestroyActionMode(ActionMode mode) {
		this.fabButton.setVisibility(View.VISIBLE);
		this.waypointAdapter.detailed = false;
		for (int i = 0; i < this.waypoints.size(); i++) {
			this.waypoints.get(i).setChecked(false);
		}
        this.computeLayout.setVisibility(View.GONE);
		firstCheckedIndex = -1;
	}

	/**
	 * Keeps the waypoints' checked flags in step with the list and, when a further point is
	 * checked, appends its comparison row against the first checked point.
	 */
	@Override
	public final void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        final int index = position - this.headerCount;

		// The first check in a mode is remembered; unchecking it later does not move the reference
		// point.
		if (firstCheckedIndex == -1 && checked && index < waypoints.size()) {
			firstCheckedIndex = index;
		}

		// Checking the header or footer row ends the whole action mode instead of selecting a
		// point.
		if (index < 0 || index >= waypoints.size()) {
			mode.finish();
		} else {
			waypoints.get(index).setChecked(checked);
			editMenuItem.setVisible(countChecked() == 1);

			// A row is only added on checking, never removed on unchecking; rows accumulate until
			// the next action mode starts.
			if (checked && countChecked() > 1 && firstCheckedIndex >= 0 && firstCheckedIndex < waypoints.size()) {
				this.computeLayout.setVisibility(View.VISIBLE);
                Waypoint wa = waypoints.get(firstCheckedIndex);
                Waypoint wb = waypoints.get(index);
				boolean result = wa.coordGeneration.equals(wb.coordGeneration);
                float[] dst = new float[2];
                // distanceBetween fills the distance in metres in dst[0] and the initial bearing
                // in dst[1], which ranges from -180 to 180.
                Location.distanceBetween(wa.lat, wa.lon, wb.lat, wb.lon, dst);
                String[] row = new String[6];
                row[0] = String.format("%s-%s", wa.name, wb.name);
                // Negative bearings are moved into 0 to 360, so -90 is shown as 270.00°.
                row[1] = String.format("%.2f°", (dst[1] < 0.0f ? dst[1] + 360.0f : dst[1]));
                row[2] = String.format("%.3f", dst[0]);
                row[3] = String.format("%.3f", wb.ellipsoidHeight() - wa.ellipsoidHeight());
				float[] ddst = new float[1];
                // The north offset is the distance along the first point's meridian to the second
                // point's latitude, made negative when the second point lies south.
                Location.distanceBetween(wa.lat, wa.lon, wb.lat, wa.lon, ddst);
                double ll = wb.lat - wa.lat >= 0.0 ? ddst[0] : -ddst[0];
                row[4] = String.format("%.3f", ll);
                // The east offset is the distance along the first point's parallel to the second
                // point's longitude, made negative when it lies west.
                Location.distanceBetween(wa.lat, wa.lon, wa.lat, wb.lon, ddst);
                ll = wb.lon - wa.lon >= 0.0 ? ddst[0] : -ddst[0];
                row[5] = String.format("%.3f", ll);
				// A warning toast follows when the two points are in different coordinate
				// generations, but the row is still added.
				this.computeRows.add(row);
                this.computeAdapter.notifyDataSetChanged();

				if (!result) {
					Toast.makeText(this, R.string.wp_comare_warning, Toast.LENGTH_SHORT).show();
				}

			}
			this.waypointAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Opens the editor for an existing point, using that point's own coordinate type widened by
	 * its system as in onClick.
	 */
	public final void editWaypoint(int index) {
		this.selectedIndex = index;
		CallbackHolder h = new CallbackHolder(29);
		Waypoint wp = this.waypoints.get(index);
		String gs = wp.name;
		int coordType = wp.coordType;
		if (wp.coordType == 3) {
			coordType += wp.coordSystem - 1;
		}
		h.show(this, wp, coordType);
	}

	/**
	 * Writes the whole document as XML to filePath and then reports the file through FileEvents;
	 * nothing happens unless modified is set, and failures are shown as a short toast.
	 */
	public final void saveChanges() {
		if (this.modified) {
			File file = new File(this.filePath);
			try {
				NumberParser.writeText(this.filePath, this.waypoints.toXml(this));
				FileEvents.upsertFile(this.filePath);
			} catch (Exception e) {
				String msg = e.getMessage() != null ? e.getMessage() : "";
				Toast.makeText(this, file.getName() + "\n" + "Error is occured." + "\n" + msg, 0).show();
			}
		}
	}

	/**
	 * Shows the header summary only once the survey settings have been filled in (flagU); before
	 * that the content block is hidden.
	 */
	public final void fillHeader(View view) {
		WaypointSettings ws = this.waypoints.getSurvey();
		LinearLayout l = (LinearLayout) view.findViewById(R.id.lyContent);
		if (ws.flagU) {
			l.setVisibility(View.VISIBLE);

			LinearLayout lyBase = (LinearLayout) view.findViewById(R.id.lyBase);

			TextView txtRtkType = (TextView) view.findViewById(R.id.txtRtkType);
			TextView txtWorkerName = (TextView) view.findViewById(R.id.txtWorkerName);
			TextView txtRoverReceiverName = (TextView) view.findViewById(R.id.txtRoverReceiverName);
			TextView txtRoverReceiver = (TextView) view.findViewById(R.id.txtRoverReceiver);
			TextView txtRoverAntenna = (TextView) view.findViewById(R.id.txtRoverAntenna);
			TextView txtRefPosNumber = (TextView) view.findViewById(R.id.txtRefPosNumber);
			TextView txtRefPosName = (TextView) view.findViewById(R.id.txtRefPosName);
			TextView txtReceiverName = (TextView) view.findViewById(R.id.txtReceiverName);
			TextView txtReceiver = (TextView) view.findViewById(R.id.txtReceiver);
			TextView antenna = (TextView) view.findViewById(R.id.txtAntenna);
			TextView txtInterval = (TextView) view.findViewById(R.id.txtInterval);
			TextView txtMinEle = (TextView) view.findViewById(R.id.txtMinEle);
			TextView txtAntennaHeight = (TextView) view.findViewById(R.id.txtAntennaHeight);

			LinearLayout lyRtkTypeEx = (LinearLayout) view.findViewById(R.id.lyRtkTypeEx);

			// The RTK-only extras are hidden for any other survey type, and the base-station block
			// also for the "GNSS" type.
			if (!ws.surveyType.equals("RTK")) {
				lyRtkTypeEx.setVisibility(View.GONE);
			}

			if (ws.surveyType.equals("GNSS")) {
				lyBase.setVisibility(View.GONE);
			}

            txtRtkType.setText(ws.surveyType);
			txtWorkerName.setText(ws.workerName);
			txtRoverReceiverName.setText(ws.rcvName);
			txtRoverReceiver.setText(ws.rcvSn);
			txtRoverAntenna.setText(ws.antNum);

			txtRefPosNumber.setText(ws.refPosNum);
			txtRefPosName.setText(ws.refPosName);

			txtReceiverName.setText(ws.refRcvName);
			txtReceiver.setText(ws.refRcvNum);
			antenna.setText(ws.refAntNum);
			// Zero or negative interval and elevation mask, and a zero antenna height, are shown
			// as empty text instead of numbers.
			txtInterval.setText(ws.refInterval > 0 ? String.format("%.0f", ws.refInterval) : "");
			txtMinEle.setText(ws.refMinElev > 0 ? Short.toString(ws.refMinElev) : "");

			txtAntennaHeight.setText(ws.getAntHeight() != 0.0 ? Double.toString(ws.getAntHeight()) : "");
			return;
		}
		l.setVisibility(View.GONE);
	}

	/**
	 * Counts checked points by scanning the whole document on each call, so each check change
	 * costs time proportional to the number of points.
	 */
	public final int countChecked() {
		int count = 0;
		for (int i = 0; i < this.waypoints.size(); i++) {
			if (this.waypoints.get(i).isChecked()) {
				count++;
			}
		}
		return count;
	}

    /**
     * true titles the comparison columns Angle and Dist Hor; false titles them North and East.
     */
    public final void updateTitles(boolean angleDist) {
        ((TextView)findViewById(R.id.txtAngleTitle)).setText(angleDist ? "Angle" : "North");
        ((TextView)findViewById(R.id.txtDistTitle)).setText(angleDist ? "Dist Hor" : "East");
    }

    /**
     * The context menu on the value-type area offers the two comparison layouts, with the current
     * one checked.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(0, 0, 1, "Angle Dist Up").setChecked(this.computeAdapter.detailed);
        menu.add(0, 1, 1, "North East Up").setChecked(!this.computeAdapter.detailed);
        super.onCreateContextMenu(menu, view, menuInfo);
    }

    /**
     * Item 0 selects angle and distance, item 1 selects north and east; in both cases the column
     * titles and rows are refreshed, and the choice is stored by onStop.
     */
    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                this.computeAdapter.detailed = true;
                this.computeAdapter.notifyDataSetChanged();

                break;
            case 1:
                this.computeAdapter.detailed = false;
                this.computeAdapter.notifyDataSetChanged();
                break;
        }

        updateTitles(this.computeAdapter.detailed);
        this.computeAdapter.notifyDataSetChanged();
        return super.onContextItemSelected(item);
    }
}
