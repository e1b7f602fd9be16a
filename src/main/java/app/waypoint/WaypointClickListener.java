/*
 * Click listener for a ShareHelper dialog. Mode 0 averages a logged fix over a time window and any
 * other mode only dismisses. In mode 0 it hides the keyboard, parses the typed start time, and
 * sets the window end avgSec seconds later. It then hands the dialog's file and the window to
 * GpsLogger.processNmeaFile. A non-zero result is turned into a message and thrown. Every failure,
 * including a bad time, is shown through the dialog's showError. Success shows a toast, closes the
 * dialog and reloads the data list.
 */
package app.waypoint;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

import app.bt.GpsLogger;
import app.datalog.ui.DataListFragment;
import app.share.ShareHelper;
import app.waypoint2.WaypointSettings;
import jp.garmerix.drgps.myzox.R;

public final class WaypointClickListener implements android.view.View.OnClickListener {
    public final int mode;
    public final ShareHelper dialog;


    public WaypointClickListener(ShareHelper dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                try {
                    // The keyboard is hidden only when some view has focus, since its window token
                    // is needed.
                    if (null != ((AlertDialog) dialog.dialog).getCurrentFocus()) {
                        android.view.inputmethod.InputMethodManager imm
                                = (android.view.inputmethod.InputMethodManager) ((Context) dialog.context).getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                        if (null != imm) {
                            imm.hideSoftInputFromWindow(((AlertDialog) dialog.dialog).getCurrentFocus().getWindowToken(), 0);
                        }
                    }
                    // Only HH:mm:ss is parsed, in UTC as the log's GGA times are, so the time counts
                    // from midnight; bad input throws ParseException and is shown as an error.
                    java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("HH:mm:ss");
                    format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
                    long startTimeInMS = format.parse(((EditText) dialog.timeEdit).getText().toString()).getTime();
                    // For example, "12:00:30" parses to 43,230,000 ms, and with avgSec 60 the end
                    // is 43,290,000 ms.
                    long endTimeInMS = startTimeInMS + ((WaypointSettings) dialog.settings).avgSec*1000;
                    int resultCode = GpsLogger.processNmeaFile((Context) dialog.context, (File) dialog.file, startTimeInMS, endTimeInMS);
                    if (resultCode != 0) {
                        String error = "";
                        // Code 1 maps to the no-fix message and 3 to the file-name message; any
                        // other non-zero code maps to the base-position message. The default label
                        // sitting before case 3 does not change which case matches.
                        switch (resultCode) {
                            case 1:
                                error = ((Context) dialog.context).getString(R.string.waypoint_nofix_error);
                                break;
                            default:
                                error = ((Context) dialog.context).getString(R.string.waypoint_basepos_error);
                                break;
                            case 3:
                                error = ((Context) dialog.context).getString(R.string.waypoint_filename_error);
                                break;
                        }
                        // Thrown so the catch below shows it through showError, the same path a
                        // parse error takes.
                        throw new RuntimeException(error);
                    }
                    Toast.makeText((Context) dialog.context, R.string.waypoint_finish, Toast.LENGTH_LONG).show();
                    ((AlertDialog) dialog.dialog).dismiss();
                    if (null != dialog.owner) {
                        DataListFragment rc = (DataListFragment)(LogFileOwner)dialog.owner;
                        // The list refresh goes through the static DataListFragment.instance, and
                        // only when the dialog has an owner.
                        if(null != DataListFragment.instance) {
                            DataListFragment.instance.reloadList();
                        }
                    }
                } catch (Exception e_clicker) {
                    // For a result code, the message is the mapped string; for a parse failure, it
                    // is the exception's own text.
                    dialog.showError("\nError!\n" + e_clicker.getMessage());
                }
                break;
            // Every mode other than 0 only closes the dialog.
            default:
                ((AlertDialog) dialog.dialog).dismiss();
                break;
        }
    }
}
