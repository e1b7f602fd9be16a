/*
 * Carries out one of several main-screen jobs chosen by the action code: growing the header
 * spacer, starting location updates, refreshing the shown coordinates, building and showing the
 * waypoint dialog, advancing the page mode, sending an event to the location service, or
 * reapplying receiver settings. Several branches read the shared DrGPSLocationService.state and
 * act only while the activity holds a location service. The waypoint branch fills a new
 * SurveyDialog from its saved settings and the current fix, then posts a follow-up runnable one
 * second later.
 */
package app.ui2;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import androidx.activity.ActionRunnable;

import app.bt.ReceiverSettings;
import app.bt.TrackingService;
import app.gnss.GpsFix;
import app.tiles.NumberParser;
import app.waypoint.FocusSelectListener;
import app.waypoint.SurveyDialog;
import app.waypoint2.WaypointSettings;

import app.util2.ExceptionNotifier;
import callback.TextChangeHandler;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.Locale;

import jp.garmerix.drgps.DrGPSLocationService;
import jp.garmerix.drgps.MainActivity;
import jp.garmerix.drgps.myzox.R;

/**
 * Runnable posted by MainActivity; the action selects the work to do.
 */
public final class MainActivityTask implements Runnable {
    /**
     * Selects the branch in run: 0 through 5 each pick a specific job, and any other value
     * reapplies receiver settings.
     */
    public final int action;
    public final jp.garmerix.drgps.MainActivity activity;

    public MainActivityTask(jp.garmerix.drgps.MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void run() {
        Space spcHeader;
        switch (action) {
            case 0:
                spcHeader = (Space) activity.findViewById(R.id.spcHeader);
                // The target spacer height is 5% above the current header height, truncated to
                // int, so a 200 px header gives 210 px.
                int newHeight = (int) (((double) ((LinearLayout) activity.findViewById(R.id.lyHeader)).getHeight()) * 1.05d);
                ViewGroup.LayoutParams layoutParams = spcHeader.getLayoutParams();
                // The spacer only ever grows, so a header that later shrinks leaves the larger
                // space in place.
                if (layoutParams.height < newHeight) {
                    layoutParams.height = newHeight;
                    spcHeader.setLayoutParams(layoutParams);
                    return;
                }
                return;
            case 1:
                activity.startLocationUpdates();
                return;
            case 2:
                // Nothing is shown until both a service and a fix exist, and the coordinates come
                // from the shared service state rather than from the service instance.
                if (this.activity.locationService != null) {
                    GpsFix locationData = DrGPSLocationService.state.locationData;
                    if (locationData != null) {
                        activity.updateLatLonDisplay(new LatLng(locationData.latitude, locationData.longitude));
                        return;
                    }
                    return;
                }
                return;
            case 3:
                // Recording needs a bound service whose shared state reports running; otherwise
                // only the snackbar is shown.
                if (this.activity.locationService != null && DrGPSLocationService.state.running) {
                    SurveyDialog session = new SurveyDialog();
                    this.activity.waypointSession = session;
                    DrGPSLocationService service = this.activity.locationService;
                    // the waypoint dialog is built only once per session
                    if (service != null && session.mainActivity == null) {
                        session.mainActivity = activity;
                        session.locationService = service;
                        WaypointSettings settings = session.settings;
                        // Settings are loaded before any field is filled, because every default
                        // below comes from them.
                        settings.load(activity);
                        session.dialogView = LayoutInflater.from(session.mainActivity).inflate(R.layout.waypoint_dialog, null, false);
                        AlertDialog.Builder builder = new AlertDialog.Builder(session.mainActivity, 0);
                        builder.setIcon(R.drawable.add_point4);
                        builder.setTitle(session.mainActivity.getString(R.string.dlg_waypoint_title));
                        // The message line shows the GPX file name for the current settings
                        // session, padded with blank lines.
                        File file = new File(WaypointSettings.buildGpxFileName(session.mainActivity, settings.session));
                        (session.messageView = (TextView) session.dialogView.findViewById(R.id.txtMsg)).setText("\n" + file.getName() + "\n");
                        // showError writes the same message line under its other name
                        session.titleView = session.messageView;
                        builder.setView(session.dialogView).setCancelable(false);
                        session.buttonRow = (LinearLayout) session.dialogView.findViewById(R.id.lyInput);
                        session.startTimeEdit = (EditText) session.dialogView.findViewById(R.id.waypointName);
                        session.endTimeEdit = (EditText) session.dialogView.findViewById(R.id.edtPointNuber);
                        session.offsetEdit = (EditText) session.dialogView.findViewById(R.id.antennaBottom);
                        session.antennaHeightView = (TextView) session.dialogView.findViewById(R.id.txtAntennaHeight);
                        session.antennaConstView = (TextView) session.dialogView.findViewById(R.id.txtAntennaConst);
                        session.fileNameEdit = (EditText) session.dialogView.findViewById(R.id.timesec);
                        session.progressBar = (ProgressBar) session.dialogView.findViewById(R.id.pb1);
                        session.busyBar = (ProgressBar) session.dialogView.findViewById(R.id.progressBar1);
                        // Both antenna values are formatted with Locale.US and three decimals, so
                        // the decimal separator does not follow the device locale.
                        session.antennaConstView.setText(String.format(Locale.US, "%.3f", Double.valueOf(settings.antConst)));
                        // The watcher is attached before the initial text is set, so
                        // TextChangeHandler also receives the loaded antenna measure.
                        session.offsetEdit.addTextChangedListener(new TextChangeHandler(3, session));
                        session.offsetEdit.setText(String.format(Locale.US, "%.3f", Double.valueOf(settings.antMeasure)));
                        // propose the next name by incrementing the trailing number of the last one
                        String name = settings.waypointName;
                        int number = SurveyDialog.parseTrailingNumber(name);
                        // If parseTrailingNumber yields 7 for the saved name, the proposal is
                        // stripTrailingDigits of that name followed by 8; a result of -1 keeps the
                        // name as saved.
                        if (number > -1) {
                            name = SurveyDialog.stripTrailingDigits(name) + Integer.toString(number + 1);
                        }
                        // An empty name falls back to T1, and setting number to 0 makes the point
                        // number field show 1 unless NumberParser finds a nonzero value.
                        if (name.equals("")) {
                            name = "T1";
                            number = 0;
                        }
                        session.startTimeEdit.setText(name);
                        // The point number is parsed from the saved name, not the proposed one: a
                        // nonzero result n shows n+1, otherwise the trailing number plus one is
                        // used, and when neither is available the field keeps its inflated text.
                        int pointNumber = NumberParser.parseNumber(settings.waypointName);
                        if (pointNumber != 0) {
                            session.endTimeEdit.setText(Integer.toString(pointNumber + 1));
                        } else if (number >= 0) {
                            session.endTimeEdit.setText(Integer.toString(number + 1));
                        }
                        session.fileNameEdit.setOnFocusChangeListener(session.cancelListener);
                        session.fileNameEdit.setText(Integer.toString(settings.avgSec));
                        (session.iconView = (ImageView) session.dialogView.findViewById(R.id.btnAutoName)).setEnabled(false);
                        session.iconView.setOnClickListener(session.okListener);
                        GpsFix fix = DrGPSLocationService.state.locationData;
                        if (fix != null) {
                            session.latitude = fix.latitude;
                            session.longitude = fix.longitude;
                            session.iconView.setEnabled(true);
                        }
                        builder.setNegativeButton(android.R.string.cancel, null);
                        // An OK button is added only when the data source can record, while Cancel
                        // is always added with no listener.
                        if (DrGPSLocationService.state.dataSource.canRecord()) {
                            builder.setPositiveButton("OK", null);
                        }
                        session.dialog = builder.create();
                        // When the VIEW_WPLOG_TRANSEPARENT preference is set (default false), the
                        // dialog window gets a transparent background.
                        if (PreferenceManager.getDefaultSharedPreferences(session.mainActivity.getApplicationContext())
                                .getBoolean("VIEW_WPLOG_TRANSEPARENT", false)) {
                            session.dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        }
                        // show() must come before the getButton calls below, because AlertDialog
                        // creates its buttons only when it is shown.
                        session.dialog.show();
                        session.startTimeEdit.setOnFocusChangeListener(new FocusSelectListener(session, 1));
                        try {
                            // When jsurveyCheck is set, validateSurvey runs first, and an
                            // exception from it skips attaching the OK listener.
                            if (settings.jsurveyCheck) {
                                session.validateSurvey(session.locationService);
                            }
                            // Setting the listener on the button itself, rather than through the
                            // builder, stops the dialog from dismissing automatically on OK.
                            session.dialog.getButton(-1).setOnClickListener(session.retryListener);
                        } catch (Exception e) {
                            // On any failure the message line shows the error text in a fixed
                            // color and the positive button is hidden, leaving only Cancel.
                            session.showError("\nError!\n" + e.getMessage());
                            session.messageView.setTextColor(-256);
                            session.dialog.getButton(-1).setVisibility(8);
                        }
                        session.startTimeEdit.requestFocus();
                    }
                } else {
                    this.activity.showSnackbar("Bluetooth connection is required to save waypoints.");
                }
                // This line runs whether the dialog was built or refused, so an ActionRunnable
                // with code 19 is posted one second later either way.
                activity.mainHandler.postDelayed(new ActionRunnable(19, this), 1000);
                return;
            case 4:
                // pageMode is only incremented here; the panels are cleared only on the step that
                // reaches 3, and this class never wraps the value around.
                activity.displayViews.pageMode++;
                if (activity.displayViews.pageMode == 3) {
                    activity.displayViews.clearValues();
                    activity.satelliteController.resetSkyView();
                    activity.statusViews.reset(false);
                    activity.ntripViews.clearValues();
                    activity.svinController.clearValues();
                    return;
                }
                return;
            case 5:
                // The getClass() calls throw NullPointerException when ntripViews or
                // locationService is null, so the event is sent only when both exist.
                activity.ntripViews.getClass();
                activity.locationService.getClass();
                DrGPSLocationService.sendEvent(32768);
                return;
            default:
                if (activity.locationService != null) {
                    TrackingService trackingService = DrGPSLocationService.state;
                    // Receiver settings are reloaded from preferences, and event 1 is dispatched,
                    // only when the shared state holds a settings object.
                    if (trackingService.settings != null) {
                        ReceiverSettings receiverSettings = trackingService.settings;
                        receiverSettings.loadPreferences();
                        trackingService.eventMap.dispatch(1);
                    }
                    this.activity.locationService.getClass();
                    // The progress snackbar appears only when settings.rzsDevice is set and the
                    // service is running; -2 is Snackbar.LENGTH_INDEFINITE, so the snackbar stays
                    // until it is dismissed.
                    if (DrGPSLocationService.state.settings != null && DrGPSLocationService.state.settings.rzsDevice) {
                        this.activity.locationService.getClass();
                        if (DrGPSLocationService.state.running) {
                            Snackbar snackbar = Snackbar.make(this.activity.headerLayout, "Settings applying...", -2);
                            ViewGroup snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
                            View progressBar = new ProgressBar(this.activity);
                            progressBar.setBackgroundColor(289423424);
                            snackbarLayout.addView(progressBar);
                            snackbar.show();
                            // The snackbar is passed to an ExceptionNotifier with code 17, which
                            // is posted 3500 ms later.
                            this.activity.mainHandler.postDelayed(new ExceptionNotifier(this, 17, snackbar), 3500);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
