/*
 * Handles a button press for one of several dialogs, with the kind code choosing how owner and
 * extra are cast and used: running a callback, saving a button suffix, starting a geoid download,
 * deleting checked waypoints, saving a worker command, deleting files, or picking an image list
 * entry. Owner is the object the dialog acts on and extra carries the payload for that kind, so
 * both must match the kind given to the constructor or the casts fail. Kinds 1 and 4 commit a
 * preference and then raise a DrGPSLocationService event flag so the service can read the new
 * value.
 */
package app.ui2;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.widget.EditText;

import app.datalog.ui.LogListFragment;
import app.datalog.ui.ThumbnailAdapter;
import app.upload.FileEvents;
import app.waypoint.GeoidDownloader;
import gpx.Waypoint;
import jp.garmerix.drgps.DrGPSLocationService;
import jp.garmerix.drgps.MainActivity;
import jp.garmerix.drgps.WayPointEditActivity;
import jp.garmerix.library.pref.ImageList.ImageListPreference;

import java.io.File;
import java.util.List;

/**
 * Dialog button listener shared by several dialogs; the kind selects the action.
 */
public final class DialogClickListener2 implements DialogInterface.OnClickListener {
    /**
     * Kinds 0 to 5 have their own branch, and every other value is treated as an
     * ImageListPreference pick.
     */
    public final int kind;
    public final Object owner;
    /**
     * Payload for each kind in order: a Runnable, an EditText, a String, an ActionMode, a String,
     * and a List of File, with a PreferenceDialogFragmentCompat for any other kind.
     */
    public final Object extra;

    public DialogClickListener2(Object owner, int kind, Object extra) {
        this.kind = kind;
        this.owner = owner;
        this.extra = extra;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        switch (kind) {
            case 0:
                // run the OK callback if there is one
                Runnable runnable = (Runnable) extra;
                // A null callback is allowed and makes the button do nothing.
                if (runnable != null) {
                    runnable.run();
                    return;
                }
                return;
            case 1:
                // save the button suffix and notify the service
                if (((jp.garmerix.drgps.MainActivity) owner).locationService != null) {
                    String sendStr = ((EditText) extra).getText().toString();
                    SharedPreferences.Editor edit = PreferenceManager
                            .getDefaultSharedPreferences((jp.garmerix.drgps.MainActivity) owner).edit();
                    edit.putString("BTN_SUFFIX", sendStr);
                    // commit writes synchronously, so the suffix is stored before the flag is set;
                    // without a location service the typed text is discarded.
                    edit.commit();
                    ((jp.garmerix.drgps.MainActivity) owner).locationService.getClass();
                    DrGPSLocationService.setEventFlag(131072, 3);
                    return;
                }
                return;
            case 2:
                if (((jp.garmerix.drgps.MainActivity) owner).locationService != null) {
                    DrGPSLocationService.setEventFlag(16384, 22);
                    // The downloader is created once and kept on the activity, so later clicks
                    // reuse it.
                    if (((jp.garmerix.drgps.MainActivity) owner).geoidDownloader == null) {
                        ((jp.garmerix.drgps.MainActivity) owner).geoidDownloader = new GeoidDownloader(3);
                    }
                    ((jp.garmerix.drgps.MainActivity) owner).geoidDownloader.download((jp.garmerix.drgps.MainActivity) owner,
                            (String) extra);
                    return;
                }
                return;
            case 3:
                // Walking backwards keeps the unvisited indices stable while removing: with items
                // 1 and 2 checked in a list of four, i=3 stays, then 2 and 1 are removed.
                for (int i = ((WayPointEditActivity) owner).waypoints.size() - 1; i >= 0; i--) {
                    if (((Waypoint) ((WayPointEditActivity) owner).waypoints.get(i)).isChecked()) {
                        ((WayPointEditActivity) owner).waypoints.remove(i);
                    }
                }
                ((WayPointEditActivity) owner).modified = true;
                ((WayPointEditActivity) owner).waypointAdapter.notifyDataSetChanged();
                ((ActionMode) extra).finish();
                return;
            case 4:
                // save the pending worker command, notify the service and leave selection mode
                SharedPreferences.Editor workerEdit = androidx.preference.PreferenceManager
                        .getDefaultSharedPreferences(((LogListFragment) owner).getActivity())
                        .edit();
                workerEdit.putString("WORKER_TASK_SD_CMD", (String) extra);
                workerEdit.commit();
                ((LogListFragment) owner).pendingCommand = 0;
                try {
                    // The calling thread pauses 100 ms between the commit above and raising the
                    // event flag.
                    Thread.sleep((long) ((short) 100));
                } catch (Exception e) {
                }
                ((LogListFragment) owner).activity.service.getClass();
                DrGPSLocationService.setEventFlag(33554432, 2);
                LogListFragment.finishActionMode();
                return;
            case 5:
                // delete the selected files
                for (File file : (List<File>) extra) {
                    // A missing file is only skipped for deletion; FileEvents.deleteFile is still
                    // called with every name.
                    if (file.exists()) {
                        file.delete();
                    }
                    FileEvents.deleteFile(file.getName());
                }
                ((ThumbnailAdapter) owner).files.removeAll((List) extra);
                ((ThumbnailAdapter) owner).selectedPositions.clear();
                ((ThumbnailAdapter) owner).notifyDataSetChanged();
                ((ThumbnailAdapter) owner).fragment.actionMode.finish();
                return;
            default:
                // store the picked entry, then forward as a positive button click
                if (((ImageListPreference) owner).selectedIndex != which) {
                    ((ImageListPreference) owner).selectedIndex = which;
                    ((ImageListPreference) owner).notifySelectionChanged();
                }
                ((androidx.preference.PreferenceDialogFragmentCompat) extra).onClick(dialogInterface, -1); // DialogInterface.BUTTON_POSITIVE
                dialogInterface.dismiss();
                return;
        }
    }
}
