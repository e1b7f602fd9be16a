package app.tiles;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import jp.garmerix.drgps.myzox.R;

/**
 * The confirmation asked before files or waypoints are deleted.
 */
public final class DialogUtil {

    /**
     * Shows the names to be deleted with OK and Cancel. Either listener may be null; a null one
     * only closes the dialog.
     */
    public static void showConfirm(Context context, String message, DialogInterface.OnClickListener ok,
            DialogInterface.OnClickListener cancel) {
        // show() returns at once, and a listener runs later on the UI thread. The context has to
        // be able to show a window, such as an activity.
        new AlertDialog.Builder(context)
                .setTitle(R.string.delete)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, ok)
                .setNegativeButton(android.R.string.cancel, cancel)
                .show();
    }
}
