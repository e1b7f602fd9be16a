package app.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import app.waypoint.LogFileOwner;
import app.waypoint.SelectAllOnFocusListener;
import app.waypoint.WaypointClickListener;
import app.waypoint2.WaypointSettings;
import jp.garmerix.drgps.myzox.R;

/**
 * Dialog that makes a waypoint from a logged NMEA file (kind 1, the data list's "make waypoint"
 * action). The user gives the start time (HH:mm:ss) of the averaging window; its length is the
 * saved waypoint settings' averaging time. WaypointClickListener does the work on OK (mode 0) and
 * closes the dialog on Cancel (mode 1), reading the fields below.
 */
public final class ShareHelper {
    public final int kind;
    public AlertDialog dialog;
    public Context context;
    public EditText timeEdit;
    public TextView messageView;
    public WaypointSettings settings;
    public File file;
    public LogFileOwner owner;
    /** Selects the whole start time when the field gains focus, so typing replaces it. */
    public final SelectAllOnFocusListener focusListener = new SelectAllOnFocusListener(this, 0);

    public ShareHelper(int kind) {
        this.kind = kind;
    }

    public final void send(Activity activity, File file, LogFileOwner owner) {
        this.context = activity;
        this.file = file;
        this.owner = owner;
        // Loaded on each call, so the message shows the current averaging time.
        this.settings = new WaypointSettings(null);
        this.settings.load(activity);

        // Inflated without a parent; the dialog becomes its parent once it is set as the view.
        View view = LayoutInflater.from(activity).inflate(R.layout.wp_from_log_dialog, null, false);
        messageView = (TextView) view.findViewById(R.id.txtMsg);
        timeEdit = (EditText) view.findViewById(R.id.edtStartTime);
        timeEdit.setOnFocusChangeListener(focusListener);
        // The message names the file and gives the averaging length in seconds.
        messageView.setText(activity.getString(R.string.wp_from_log_msg, file.getName(), settings.avgSec));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.wp_from_log_title);
        builder.setView(view);
        // The buttons get their listeners after show(), so a failed run keeps the dialog open
        // with the error in it.
        builder.setPositiveButton("OK", null);
        builder.setNegativeButton(android.R.string.cancel, null);
        dialog = builder.create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new WaypointClickListener(this, 0));
        // Cancel needs its own listener, because a button with a replaced listener no longer
        // dismisses the dialog by itself.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new WaypointClickListener(this, 1));
    }

    public final void showError(String text) {
        // The error replaces the file message while the dialog stays open.
        messageView.setText(text);
    }
}
