/*
 * Holds the views and state of a survey dialog, and closes it together with its timer.
 * validateSurvey runs pre-survey checks on the averaging settings, the default SharedPreferences
 * and the location service's receiver settings, then reports all failures at once as one Exception
 * whose message is a bulleted list. showError hides the progress area and shows the text with a
 * positive button wired to listener mode 2. Two static helpers split a file name into a text part
 * and a trailing number.
 */
package app.waypoint;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;

import app.bt.ReceiverSettings;
import app.waypoint2.WaypointSettings;
import jp.garmerix.drgps.DrGPSLocationService;
import jp.garmerix.drgps.MainActivity;
import jp.garmerix.drgps.myzox.R;

public final class SurveyDialog {

    public AlertDialog dialog = null;
    public View dialogView;
    public TextView messageView;
    public TextView statusView;
    public TextView titleView;
    public Button okButton;
    public Button cancelButton;
    public LinearLayout buttonRow;
    public ProgressBar progressBar;
    public ImageView iconView;
    public EditText startTimeEdit;
    public EditText endTimeEdit;
    public EditText offsetEdit;
    public EditText fileNameEdit;
    public android.widget.ProgressBar busyBar;
    // Antenna height shown as the typed bottom plus the antenna constant.
    public TextView antennaHeightView;
    public TextView antennaConstView;
    public DrGPSLocationService locationService;
    /**
     * Null when no timer runs; dismissDialog and showError cancel it.
     */
    public java.util.Timer timer = null;
    public MainActivity mainActivity;
    public double latitude = 0;
    public double longitude = 0;

    /**
     * Built with null; validateSurvey reads its avgSec and interval.
     */
    public final WaypointSettings settings = new WaypointSettings(null);


    /**
     * The same listener classes are built with different modes; showError adds a mode 2 one.
     */
    public final FocusSelectListener cancelListener = new FocusSelectListener(this, 0);
    public final DialogClickListener okListener = new DialogClickListener(this, 0);
    public final DialogClickListener retryListener = new DialogClickListener(this, 1);


    // Returns the number at the end of fileName, or -1 if it has none.
    public static int parseTrailingNumber(String fileName) {
        String n = fileName;
        int i = 0;
        // Drops trailing digits one at a time, leaving i at the index of the last non-digit. For
        // "pt12": "pt1", then "pt", i=1, then i=2 and substring gives 12. An all-digit, empty or
        // digit-free name returns -1, and a run of digits too long for an int throws
        // NumberFormatException.
        while (n.length() > 0) {
            i = n.length() - 1;
            if ((n.charAt(i) < '0') || (n.charAt(i) > '9')) {
                break;
            }
            n = n.substring(0, i);
        }
        if (n.length() > 0) {
            i += 1;
            if ((i > 0) && (i < fileName.length())) {
                return Integer.parseInt(fileName.substring(i));
            }
        }
        return -1;
    }

    /**
     * Same scan as parseTrailingNumber but returns the text part: "pt12" gives "pt", and "pt"
     * stays "pt".
     */
    public static String stripTrailingDigits(String fileName) {
        String n = fileName;
        int i = 0;
        while (n.length() > 0) {
            i = n.length() - 1;
            if ((n.charAt(i) < '0') || (n.charAt(i) > '9')) {
                break;
            }
            n = n.substring(0, i);
        }
        i += 1;
        if ((i > 0) && (i < fileName.length())) {
            return n;
        }
        return fileName;
    }


    /**
     * Safe to call again after closing: the dialog check makes a second call do nothing.
     * Exceptions from cancel or dismiss are swallowed, and both fields are cleared either way.
     */
    public final void dismissDialog() {
        if (dialog != null) {
            try {
                if (timer != null) {
                    timer.cancel();
                }
                dialog.dismiss();
            } catch (Exception e) {
            }
            dialog = null;
            timer = null;
        }
    }


    /**
     * Returns without checking when there is no dialog, service or context, so a missing dialog
     * reads as a pass.
     */
    public final void validateSurvey(DrGPSLocationService service) throws Exception {
        if (dialog == null || service == null) {
            return;
        }
        Context ctx = dialog.getContext();
        if (ctx == null) {
            return;
        }

        ArrayList<Integer> validate = new ArrayList<Integer>();

        // An averaging time under 10 seconds fails.
        if (settings.avgSec < 10) {
            validate.add(R.string.wp_dlg_survey_check_msg1);
        }

        ReceiverSettings rs = DrGPSLocationService.state.settings;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        boolean jpnGeoid = sp.getBoolean("PREF_USE_JPN_GEOID", false);
        if (!jpnGeoid) {
            validate.add(R.string.wp_dlg_survey_check_msg2);
        }

        // The unit is stored as a string; a non-numeric value throws NumberFormatException out of
        // this method. Values below 3 fail.
        int latlonUnit = Integer.parseInt(sp.getString("PREF_LATLON_UNIT", "0"));
        if (latlonUnit < 3) {
            validate.add(R.string.wp_dlg_survey_check_msg3);
        }

        // Fails unless bit 4 of the navigation mode is set.
        if ((rs.getNavMode() & 4) == 0) {
            validate.add(R.string.wp_dlg_survey_check_msg10);
        }

        // By the low two bits: 0 adds msg4, 1 adds msg5, and 2 or 3 pass.
        if ((rs.getNavMode() & 3) == 0) {
            validate.add(R.string.wp_dlg_survey_check_msg4);
        } else if ((rs.getNavMode() & 3) == 1 || (rs.getNavMode() & 3) == 0) {
            validate.add(R.string.wp_dlg_survey_check_msg5);
        }

        int ubxMinElevation = rs.ubxMinElevation;
        // The elevation mask passes only from 15 to 30 inclusive; for example, 10 fails.
        if ((ubxMinElevation < 15) || (ubxMinElevation > 30)) {
            validate.add(R.string.wp_dlg_survey_check_msg6);
        }

        // Any logging interval other than exactly 1 fails.
        if (settings.interval != 1) {
            validate.add(R.string.wp_dlg_survey_check_msg7);
        }

        // BeiDou enabled and QZSS CLAS enabled each add a failure.
        boolean hasBeiDou = rs.beidouEnabled;
        if (hasBeiDou) {
            validate.add(R.string.wp_dlg_survey_check_msg8);
        }

        boolean hasQzs = rs.qzssClas;
        if (hasQzs) {
            validate.add(R.string.wp_dlg_survey_check_msg9);
        }

        // Checked only for receiver models with bit 0x10 set, which fail when their receiver state
        // is not enabled.
        if ((rs.receiverModel & 0x10) != 0) {
            if (false == rs.receiverState.isEnabled()) {
                validate.add(R.string.wp_dlg_survey_check_msg12);
            }
        }

        // Each failure becomes a line "* text\n", so two failures give a two-line message for the
        // caller to show.
        if (validate.size() != 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < validate.size(); i++) {
                sb.append("* ").append(ctx.getString(validate.get(i))).append("\n");
            }
            throw new Exception(sb.toString());
        }
    }

    /**
     * The timer is cancelled even when there is no dialog, but the field keeps its value.
     * dialogView and titleView must be set once the dialog exists.
     */
    public final void showError(String text) {
        if (timer != null) {
            timer.cancel();
        }
        if (dialog == null) {
            return;
        }
        dialogView.findViewById(R.id.lyProgress).setVisibility(android.view.View.GONE);
        android.widget.Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btn.setVisibility(android.view.View.VISIBLE);
        titleView.setText(text);
        // Replaces the positive button's previous click handler with a mode 2 listener.
        btn.setOnClickListener(new DialogClickListener(this, 2));
    }
}
