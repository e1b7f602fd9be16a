/*
 * LiveData observer for the main screen whose kind, fixed at construction, decides how each pushed
 * value is cast and used. Kind 0 takes receiver settings and enables or hides the motion and
 * baseline switches. Kind 1 forwards a location to the activity. Every other kind treats the value
 * as a ResultHolder whose bundle carries two integer codes, and handleResult splits on kind again:
 * kind 2 handles permission and error codes, while the rest drive connection status, snackbars,
 * the waypoint survey dialog and the wait-for-WiFi dialog.
 */
package app.ui2;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import app.ble.firmware.ResultHolder;
import app.bt.ConnectionConfig;
import app.bt.ReceiverSettings;
import app.camera.task.TaskRunnable;
import app.gnss.ObservableLocation;
import prefs.PrefsReader;
import app.waypoint.AbstractMapPanel;
import app.waypoint.DialogClickListener;
import app.waypoint.SurveyDialog;
import app.waypoint.TimedDialog;
import app.waypoint2.WaypointSettings;

import java.util.Timer;

import jp.garmerix.drgps.DrGPSLocationService;
import jp.garmerix.drgps.MainActivity;
import jp.garmerix.drgps.myzox.R;

public final class MainActivityObserver implements Observer {
    /**
     * Read by both onChanged and handleResult: 0 and 1 are handled in onChanged, 2 gets its own
     * branch in handleResult, and any other value falls to handleResult's default branch.
     */
    public final int kind;
    public final MainActivity activity;

    public MainActivityObserver(MainActivity activity, int i) {
        kind = i;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object obj) {
        // Each branch casts the value to the type its kind expects, so a LiveData carrying a
        // different type throws ClassCastException here.
        switch (kind) {
            case 0:
                ReceiverSettings settings = (ReceiverSettings) obj;
                boolean enabled = settings.receiverState.isEnabled();
                boolean hasFlag = settings.hasModeFlag(8);
                ConnectionConfig conn = settings.receiverState;
                // The baseline switch stays usable for serial, network or USB links or the moving
                // base mode; otherwise it is cleared and hidden.
                boolean baseLineEnabled = conn.isSerial()
                        || settings.serviceFlags.altMode
                        || conn.isNetwork()
                        || conn.isUsb();
                MainActivity MainActivity = activity;
                String[] strArr = MainActivity.REQUIRED_PERMISSIONS;
                MainActivity.setRecordingEnabled(enabled);
                // Shown values are cleared on every settings change, before the two switches are
                // re-evaluated against the new settings.
                MainActivity.displayViews.clearValues();
                // The motion switch stays usable only when the receiver is not enabled and mode
                // flag 8 is set. For example, enabled=false and hasFlag=true gives !(false ||
                // false) = true. Enabled=true fades it regardless of the flag.
                MainActivity.fadeView(MainActivity.motionSwitch, !(enabled || !hasFlag));
                // This condition is the exact negation of the fade argument above, so whenever the
                // switch is faded its check is cleared and the motion value row is hidden with it.
                if (enabled || !hasFlag) {
                    MainActivity.motionSwitch.setChecked(false);
                    ((LinearLayout) MainActivity.findViewById(R.id.lyMotionValue))
                            .setVisibility(View.GONE);
                }
                MainActivity.fadeView(MainActivity.baselineSwitch, baseLineEnabled);
                if (!baseLineEnabled) {
                    MainActivity.baselineSwitch.setChecked(false);
                    MainActivity.baseLineLayout.setVisibility(View.GONE);
                }
                // Runs the switch's own click handler with its settled state, including a forced
                // false from just above, so whatever that handler drives follows this change.
                MainActivity.onBaseLineBtnClick(MainActivity.baselineSwitch);
                break;
            case 1:
                activity.onLocationChanged((ObservableLocation) obj);
                break;
            default:
                // Kind 2 and every kind other than 0 and 1 land here, so the LiveData these
                // observers watch must carry ResultHolder values.
                handleResult((ResultHolder) obj);
        }
    }

    /**
     * Reads KEY_EXTRA_CODE1 from the holder's bundle, and in the default branch also
     * KEY_EXTRA_CODE2, each 0 when the key is absent. It then acts on the code. Codes with no case
     * return without any visible effect.
     */
    public final void handleResult(ResultHolder result) {
        int code1;
        switch (kind) {
            case 2:
                BaseBundle extras = result.extras;
                code1 = extras.getInt("jp.garmerix.KEY_EXTRA_CODE1", 0);
                // Code 100 opens the mock-permission error dialog. Codes 104 and 204 show the
                // bundle's ErrorMsg in a snackbar, using an empty text when that key is missing.
                // Every other code returns silently.
                if (code1 != 100) {
                    if (code1 != 104) {
                        if (code1 != 204) {
                            return;
                        }
                        String msg = "";
                        if (extras.containsKey("ErrorMsg")) {
                            msg = extras.getString("ErrorMsg");
                        }
                        activity.showSnackbar(msg);
                    }
                    String msg = "";
                    if (extras.containsKey("ErrorMsg")) {
                        msg = extras.getString("ErrorMsg");
                    }
                    activity.showSnackbar("Error occurred\n" + msg);
                } else if (!activity.permissionsPending) {
                    activity.permissionsPending = true;
                    MainActivity.showErrorDialog(activity,
                            activity.getString(R.string.error_mock_permission),
                            new androidx.activity.ActionRunnable(20, this));
                }
                return;
            default:
                BaseBundle extras2 = result.extras;
                code1 = extras2.getInt("jp.garmerix.KEY_EXTRA_CODE1", 0);
                int code2 = extras2.getInt("jp.garmerix.KEY_EXTRA_CODE2", 0);
                // handled stays true only for codes 1001 to 1004, which set message and break.
                // Every other listed case returns by itself. Unknown codes clear handled, so
                // nothing is shown.
                boolean handled = true;
                String message = null;
                switch (code1) {
                    // Code 101 shows the I/O error snackbar and then falls through into code 3's
                    // teardown, so both codes end in resetConnection.
                    case 101:
                        if (code1 == 101) {
                            activity.showSnackbar(activity.getString(R.string.io_error));
                        }
                        // fall through
                    case 3:
                        // State 3 is set only for a real code 3, not for the fall-through from
                        // 101.
                        if (code1 == 3) {
                            activity.statusViews.setConnectionState(3, 0);
                        }
                        String[] strArr = MainActivity.REQUIRED_PERMISSIONS;
                        activity.resetConnection();
                        // Any nonzero code2 also opens the worker-stop error dialog on top of the
                        // reset.
                        if (code2 != 0) {
                            MainActivity.showErrorDialog(activity,
                                    activity.getString(R.string.unable_worker_stop),
                                    new androidx.activity.ActionRunnable(21, this));
                        }
                        // Once receiverReady is true (code 108 sets it below), the process exits
                        // right after the reset. Otherwise the app keeps running.
                        if (activity.receiverReady) {
                            System.exit(0);
                        }
                        return;
                    case 12:
                        activity.statusViews.setConnectionState(12, 0);
                        return;
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                        // Both codes go to the status views and the display returns to page mode
                        // 0.
                        activity.statusViews.setConnectionState(code1, code2);
                        activity.displayViews.pageMode = 0;
                        return;
                    case 103:
                    case 119:
                        if (code1 == 103) {
                            message = "BT name changed";
                        } else if (code1 == 119) {
                            message = "★★★　ANTENNA SHORT DETECTED ★★★";
                        }
                        activity.showSnackbar(message);
                        return;
                    case 102:
                    case 205:
                        // Same handling as codes 7 to 10.
                        activity.statusViews.setConnectionState(code1, code2);
                        activity.displayViews.pageMode = 0;
                        return;
                    case 105:
                        activity.showSnackbar(activity.getString(R.string.init_error));
                        return;
                    case 108:
                        // Only records readiness. The code 3 teardown above reads it to decide
                        // whether to exit.
                        activity.receiverReady = true;
                        return;
                    case 109:
                        String status = "";
                        // code2 is a bit set. For example, code2 = 6 has bits 2 and 4 and gives
                        // "TCP Client\rUSB Serial\r started". code2 = 0 gives " started".
                        if ((code2 & 2) > 0) {
                            status = "TCP Client\r";
                        }
                        if ((code2 & 4) > 0) {
                            status = status.concat("USB Serial\r");
                        }
                        activity.showSnackbar(status + " started");
                        return;
                    case 122:
                        // A code2 of 1 or more reports a waypoint save error to the open survey
                        // dialog. Zero or less takes the success path, which first refreshes the
                        // map and then closes or repurposes the dialog.
                        if (code2 >= 1) {
                            SurveyDialog dialog = activity.waypointSession;
                            if (dialog != null) {
                                String msg = activity.getString(R.string.wp_dlg_error_msg);
                                // code2 1 and 2 pick specific texts, and any larger code2 keeps
                                // the generic wp_dlg_error_msg. The chosen template is then
                                // formatted with the waypoint name.
                                if (code2 == 1) {
                                    msg = "RTK is not Fixed, Point %s was not saved.";
                                } else if (code2 == 2) {
                                    msg = activity.getString(R.string.basepos_diff_error);
                                }
                                dialog.showError(
                                        String.format(msg, dialog.settings.waypointName));
                            }
                        } else {
                            // The map refresh is best effort. An exception while building the GPX
                            // name or reloading the file is swallowed, so the dialog handling
                            // below still runs.
                            try {
                                // Only map type 2, with a map panel whose current marker is shown,
                                // reloads the session's GPX output.
                                if (activity.mapType == 2) {
                                    AbstractMapPanel mapPanel = activity.mapController;
                                    if (mapPanel != null && mapPanel.showCurrentMarker) {
                                        String gpxFileName =
                                                WaypointSettings.buildGpxFileName(activity,
                                                        activity.sessionStore.session);
                                        mapPanel.loadOutputFile(gpxFileName, false);
                                    }
                                }
                            } catch (Exception unused) {
                            }
                            SharedPreferences prefs =
                                    PreferenceManager.getDefaultSharedPreferences(activity);
                            // With PREF_WPLOG_AFTER_DIALOG on (default false), the survey dialog
                            // is dismissed at once. Otherwise it is turned into a Yes/No finish
                            // prompt.
                            if (PrefsReader.getBoolean(prefs, "PREF_WPLOG_AFTER_DIALOG", false)) {
                                SurveyDialog existingDialog = activity.waypointSession;
                                if (existingDialog != null) {
                                    existingDialog.dismissDialog();
                                }
                            } else {
                                SurveyDialog existingDialog2 = activity.waypointSession;
                                if (existingDialog2 != null) {
                                    WaypointSettings settings = existingDialog2.settings;
                                    Timer timer = existingDialog2.timer;
                                    // Timer.cancel discards the dialog's scheduled tasks before
                                    // the dialog is repurposed.
                                    if (timer != null) {
                                        timer.cancel();
                                    }
                                    // The rebuild runs only while the AlertDialog exists. Settings
                                    // are reloaded from the activity and the session title
                                    // refreshed, then the progress row is hidden and both buttons
                                    // are shown again.
                                    if (existingDialog2.dialog != null) {
                                        WaypointSettings settings2 = existingDialog2.settings;
                                        settings2.load(existingDialog2.mainActivity);
                                        existingDialog2.mainActivity.updateSessionTitle(
                                                settings2.session, settings2.getSurveyType());
                                        existingDialog2.dialogView.findViewById(R.id.lyProgress)
                                                .setVisibility(View.GONE);
                                        // -2 and -1 are the platform's
                                        // DialogInterface.BUTTON_NEGATIVE and BUTTON_POSITIVE ids.
                                        Button button =
                                                existingDialog2.dialog.getButton(-2);
                                        button.setVisibility(View.VISIBLE);
                                        button.setText("No");
                                        Button button2 =
                                                existingDialog2.dialog.getButton(-1);
                                        button2.setVisibility(View.VISIBLE);
                                        button2.setOnFocusChangeListener(null);
                                        button2.setText("Yes");
                                        existingDialog2.titleView.setText(
                                                String.format(
                                                        existingDialog2.dialog.getContext()
                                                                .getString(R.string.wp_dlg_finish_msg),
                                                        settings.waypointName));
                                        // Setting a listener directly on the Button replaces
                                        // AlertDialog's own click handling, which dismisses the
                                        // dialog. Yes is then handled only by DialogClickListener
                                        // kind 3 and no longer closes the dialog automatically.
                                        button2.setOnClickListener(
                                                new DialogClickListener(existingDialog2, 3));
                                    }
                                }
                            }
                        }
                        // Cleared on every code 122 path, error or success. In the prompt case the
                        // dialog stays on screen with no reference held by the activity.
                        activity.waypointSession = null;
                        return;
                    case 126:
                        // For codes 126, 129 and 130, code2 == 1 shows the success text and any
                        // other value shows the error text.
                        activity.showSnackbar(code2 == 1 ? "Change reciever startup success!\n Please restart RECEIVER!" : "Error! change reciever startup.");
                        return;
                    case 127:
                        activity.showSnackbar("Selected function is not supported on reciever.(Moving base etc...)\r\n Please update recierver firmware");
                        return;
                    case 129:
                        activity.showSnackbar(code2 == 1 ? "Change BT name suffix or stop bluetooth is successfull!" : "Error! Change BT name suffix.");
                        return;
                    case 130:
                        activity.showSnackbar(code2 == 1 ? "DMP compass offsets reset success!" : "Error! Could not reset the DMP compass offsets.");
                        return;
                    case 203:
                        DrGPSLocationService service = activity.locationService;
                        // code2 1 opens the single wait dialog, 2 or 4 closes it, and any other
                        // value is ignored.
                        if (code2 == 1) {
                            // TimedDialog.instance acts as a single-instance guard. It is assigned
                            // before the view is built, so a second code2 = 1 returns here even if
                            // building the view threw.
                            if (TimedDialog.instance != null) {
                                return;
                            }
                            TimedDialog dialog3 = new TimedDialog();
                            dialog3.dialog = null;
                            dialog3.handler = new Handler();
                            dialog3.count = 0;
                            dialog3.message = "";
                            dialog3.timeTask = new TaskRunnable(6, dialog3);
                            TimedDialog.instance = dialog3;
                            TimedDialog.service = service;
                            // Inflation and show failures are swallowed. The timeTask is posted
                            // 1000 ms after show only when every step of the try succeeds.
                            try {
                                View inflate = LayoutInflater.from(activity).inflate(R.layout.bluetooth_pause_dialog, null, false);
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity, 0);
                                builder.setTitle("Receiver Status");
                                TextView textView = (TextView) inflate.findViewById(R.id.txtMsg);
                                dialog3.messageView = textView;
                                // Not cancelable, so the back key or an outside tap cannot close
                                // it.
                                builder.setView(inflate).setCancelable(false);
                                String string = activity.getString(R.string.wait_wifi_connected);
                                dialog3.message = string;
                                textView.setText(string);
                                AlertDialog create = builder.create();
                                dialog3.dialog = create;
                                create.show();
                                dialog3.handler.postDelayed(dialog3.timeTask, 1000L);
                            } catch (Exception unused) {
                            }
                            return;
                        }
                        if (code2 != 2 && code2 != 4) {
                            return;
                        }
                        TimedDialog timedDialog = TimedDialog.instance;
                        if (timedDialog == null) {
                            return;
                        }
                        // Dismissing and clearing the instance come before the event send, so a
                        // failing send still leaves no dialog registered. The event goes out only
                        // if a service was stored when the dialog opened.
                        timedDialog.dismiss();
                        TimedDialog.instance = null;
                        try {
                            if (TimedDialog.service != null) {
                                DrGPSLocationService.sendEvent(2);
                            }
                        } catch (Exception unused2) {
                        }
                        return;
                    case 1000:
                        // Connected: state 1000 is shown and flag 128 (FLAG_KEEP_SCREEN_ON) keeps
                        // the screen on. The UI switches to mode 2 and the survey-in layout is
                        // hidden.
                        activity.statusViews.setConnectionState(1000, code2);
                        activity.getWindow().addFlags(128);
                        activity.setUiMode(2);
                        ((LinearLayout) activity.svinController.layout).setVisibility(View.GONE);
                        if (activity.locationService != null) {
                            // Pushes the activity's current visibility flags to the service: 128
                            // when satellites are visible, else 8192; the baseline flag as 1 or 0;
                            // and 1048576 or 2097152 for motion shown or hidden.
                            DrGPSLocationService.sendEvent(!activity.satellitesVisible ? 8192 : 128);
                            DrGPSLocationService service3 = activity.locationService;
                            boolean z = activity.baselineVisible;
                            service3.getClass();
                            DrGPSLocationService.setEventFlag(8388608, z ? 1 : 0);
                            DrGPSLocationService service4 = activity.locationService;
                            service4.getClass();
                            DrGPSLocationService.sendEvent(activity.motionVisible ? 1048576 : 2097152);
                        }
                        return;
                    case 1001:
                        message = "Can not connect to device";
                        break;
                    case 1002:
                        message = "No paired device";
                        break;
                    case 1003:
                        message = "Rf comm error";
                        break;
                    case 1004:
                        message = "Cancel Discovery error";
                        break;
                    default:
                        handled = false;
                        break;
                }
                // Reached only by codes 1001 to 1004, each of which set message before the break.
                if (handled) {
                    activity.showSnackbar(message);
                    return;
                }
                return;
        }
    }
}
