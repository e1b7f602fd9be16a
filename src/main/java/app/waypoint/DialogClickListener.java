/*
 * Handles clicks on the buttons of a SurveyDialog, and the action number given to the constructor
 * picks what a click does. Action 0 locks the dialog's controls and starts a NearestSearchThread.
 * Action 1 checks the entered waypoint settings and starts a timed positioning run. Action 2
 * dismisses the dialog, and any other number opens the session's GPX file in WayPointEditActivity
 * and then dismisses it. Every branch reads and writes the shared SurveyDialog fields, so the
 * dialog's views and settings must exist before a click arrives.
 */
package app.waypoint;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Timer;

import app.tiles.NumberParser;
import app.waypoint2.WaypointSettings;
import jp.garmerix.drgps.DrGPSLocationService;
import jp.garmerix.drgps.WayPointEditActivity;
import jp.garmerix.drgps.myzox.R;

public final class DialogClickListener implements View.OnClickListener {
    /**
     * Fixed at construction; every value other than 0, 1 and 2 takes the default branch.
     */
    public final int action;
    public final SurveyDialog dialog;

    public DialogClickListener(SurveyDialog owner, int action) {
        this.action = action;
        this.dialog = owner;
    }

    @Override
    public final void onClick(View v) {
        SurveyDialog d = this.dialog;
        int code = action;
        switch (code) {
            case 0:
                d.busyBar.setVisibility(View.VISIBLE);
                d.iconView.setVisibility(View.GONE);
                d.startTimeEdit.setEnabled(false);
                // The buttons are looked up now and stored in the dialog's fields rather than in
                // locals, then disabled.
                d.okButton = d.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                d.okButton.setEnabled(false);
                d.cancelButton = d.dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                d.cancelButton.setEnabled(false);
                NearestSearchThread thread = new NearestSearchThread();
                thread.action = 0;
                thread.origin = d;
                thread.start();
                return;
            case 1:
                try {
                    Dialog dialog = d.dialog;
                    WaypointSettings settings = d.settings;
                    if (dialog.getCurrentFocus() != null) {
                        InputMethodManager imm = (InputMethodManager) d.mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(d.dialog.getCurrentFocus().getWindowToken(), 0);
                        }
                    }
                    settings.waypointName = d.startTimeEdit.getText().toString();
                    settings.waypointNumber = d.endTimeEdit.getText().toString();
                    settings.antMeasure = NumberParser.parseDecimal(d.offsetEdit.getText().toString());
                    int seconds = NumberParser.parseInt(d.fileNameEdit.getText().toString());
                    settings.avgSec = seconds;
                    // Only an averaging period of 1 to 600 seconds with a non-empty name starts
                    // the run. Otherwise nothing visible happens and the dialog stays open, while
                    // settings already hold the typed values unsaved.
                    if (seconds > 0 && seconds < 601 && !settings.waypointName.equals("")) {
                        settings.save(d.mainActivity);
                        d.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
                        d.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
                        d.dialog.setTitle("Waypoint " + settings.waypointName);
                        d.titleView.setText("Waiting for positioning completion...");
                        d.locationService.getClass();
                        DrGPSLocationService.sendTask(65536);
                        d.dialogView.findViewById(R.id.lyProgress).setVisibility(View.VISIBLE);
                        d.buttonRow.setVisibility(View.GONE);
                        int avgSec = settings.avgSec;
                        // Long averaging periods tick once per second, short ones ten times per second
                        int stepsPerSecond = avgSec > 20 ? 1 : 10;
                        // avgSec 30 gives one step per second, a maximum of 30 and a 1000 ms
                        // interval. avgSec 10 gives ten steps per second, a maximum of 100 and a
                        // 100 ms interval, so the bar spans the whole period either way.
                        d.progressBar.setMax(avgSec * stepsPerSecond);
                        // The Timer runs as a daemon thread. The Handler created here is bound to
                        // this click's thread, so PositioningTimerTask can post each tick back to
                        // it.
                        d.timer = new Timer(true);
                        Handler h = new Handler();
                        int interval = 1000 / stepsPerSecond;
                        d.timer.schedule(new PositioningTimerTask(this, h), interval, interval);
                    }
                } catch (Exception ex) {
                    // Any exception from reading, parsing or saving the input is shown through the
                    // dialog's error display instead of propagating.
                    d.showError("\nError!\n" + ex.getMessage());
                }
                return;
            case 2:
                d.dismissDialog();
                return;
            default:
                Context context = d.dialog.getContext();
                Intent intent = new Intent(context, WayPointEditActivity.class);
                // The path is built from the settings' session and passed as the "filename" extra,
                // with scrollToEnd set to true.
                String path = WaypointSettings.buildGpxFileName(d.mainActivity, d.settings.session);
                intent.putExtra("filename", path);
                intent.putExtra("scrollToEnd", true);
                d.dialog.getContext().startActivity(intent);
                d.dismissDialog();
        }
    }
}
